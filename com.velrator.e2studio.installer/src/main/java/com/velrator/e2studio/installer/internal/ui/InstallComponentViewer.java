/*
 * Provides a selection of component packages, shown as a vertically scrolling list of checkable
 * rows with optional Select All and Deselect All buttons below. setInstallComponents replaces the
 * rows with one per package and stores the package as the row's data, so getSelection and
 * setSelection work in terms of packages. Checkbox clicks and the bulk buttons notify the
 * registered selection-changed listeners, each call wrapped in SafeRunnable and given a null
 * event. setSelection changes checks without notifying anyone.
 */
package com.velrator.e2studio.installer.internal.ui;

import com.velrator.e2studio.installer.packages.IComponentPackage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class InstallComponentViewer extends Composite
	implements ISelectionProvider
{
	private ArrayList<ComponentListItem> listItems = new ArrayList<ComponentListItem>();
	private Composite scrollContainer;
	
	private ListenerList selectionChangedListeners = new ListenerList();

	/**
	 * Create the composite.
	 */
	public InstallComponentViewer(Composite parent, int style, boolean showSelectAll, boolean showDeselectAll) 
	{
		super(parent, style);
		// Two columns place the optional buttons side by side, with the scroller spanning both.
		setLayout(new GridLayout(2, false));
		
		ScrolledComposite scrolledComposite = new ScrolledComposite(this, SWT.BORDER | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Only horizontal expansion is set, so rows stretch to the viewport width while the
		// container's height comes from the explicit setSize calls.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		scrollContainer = new Composite(scrolledComposite, SWT.NONE);
		scrollContainer.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		scrollContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledComposite.setContent(scrollContainer);
		// A vertical FillLayout gives each row the same height, with 10 pixels between rows.
		FillLayout fillLayout = new FillLayout(SWT.VERTICAL); 
		fillLayout.spacing = 10;
		scrollContainer.setLayout(fillLayout);
		// The scroller displays its content at the content's own size, so the container is sized
		// to its preferred size here and again whenever the rows change.
		scrollContainer.setSize(scrollContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		scrollContainer.layout();
		
		if (showSelectAll)
		{
			Button btnSelectAll = new Button(this, SWT.NONE);
			btnSelectAll.setText("Select All");
			btnSelectAll.addSelectionListener(new SelectionListener()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					setAllSelections(true);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
		}
		
		if (showDeselectAll)
		{
			Button btnDeselectAll = new Button(this, SWT.NONE);
			btnDeselectAll.setText("Deselect All");
			btnDeselectAll.addSelectionListener(new SelectionListener()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					setAllSelections(false);
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
		}
	}

	protected void fireSelectionChangeListener()
	{
		for (Object listener : selectionChangedListeners.getListeners())
		{
			final ISelectionChangedListener l = (ISelectionChangedListener) listener;
			SafeRunnable.run(new SafeRunnable()
			{
				@Override
				public void run()
				{
					// Listeners receive null instead of an event, so they must call getSelection
					// to learn the new state.
					l.selectionChanged(null);
				}
			});
		}
	}
	
	/**
	 * Setting checkboxes from code does not fire their selection events, so a single notification
	 * is sent after all rows are updated.
	 */
	protected void setAllSelections(boolean selected)
	{
		for (ComponentListItem item : listItems)
		{
			item.setSelected(selected);
		}
		
		fireSelectionChangeListener();
	}
	
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener)
	{
		selectionChangedListeners.add(listener);
	}

	@Override
	public ISelection getSelection()
	{
		// Collects each checked row's data in list order; with no rows or nothing checked, the
		// selection is empty.
		ArrayList<Object> selectedItems = new ArrayList<Object>();
		
		for (ComponentListItem item : listItems)
		{
			if (item.isSelected())
				selectedItems.add(item.getData());
		}
		
		return new StructuredSelection(selectedItems);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		selectionChangedListeners.remove(listener);
	}

	@Override
	public void setSelection(ISelection selection)
	{
		// The selection must be an IStructuredSelection or the cast throws. Rows whose data is
		// contained in it are checked and all others unchecked, with equals used for matching.
		List<?> selectedItems = ((IStructuredSelection)selection).toList();
		for (ComponentListItem item : listItems)
		{
			if (selectedItems.contains(item.getData()))
			{
				item.setSelected(true);
			}
			else
			{
				item.setSelected(false);
			}
		}
	}
	
	public void setInstallComponents(IComponentPackage packages[])
	{
		// Disposing the old rows also releases their logo images through ComponentListItem's
		// dispose listener.
		for (ComponentListItem item : listItems)
		{
			item.dispose();
		}
		listItems.clear();
		
		// An empty array leaves the list empty; a null array throws here, after the old rows are
		// already gone.
		for (IComponentPackage componentPackage : packages)
		{
			ComponentListItem newItem = new ComponentListItem(scrollContainer, SWT.NONE);

			newItem.setTitle(componentPackage.getDisplayName());
			newItem.setDescription(componentPackage.getDescription());
			newItem.setData(componentPackage);
			newItem.addSelectionListener(itemListener);
			
			listItems.add(newItem);
		}
		
		// Without resizing, the scroller would keep showing the container at its old size, hiding
		// new rows or leaving blank space.
		scrollContainer.setSize(scrollContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		scrollContainer.layout();
	}
	
	/**
	 * One shared listener is attached to each row's checkbox, so a click on any row triggers a
	 * single notification.
	 */
	private SelectionListener itemListener = new SelectionListener()
	{
		@Override
		public void widgetSelected(SelectionEvent e)
		{
			
			fireSelectionChangeListener();
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}
	};
}
