/*
 * Shows a scrollable, vertically stacked list of checkable items, one per P2 IU package, with
 * optional Select All and Deselect All buttons below it. setInstallComponents rebuilds the items
 * and stores each package with its IU ids resolved into install components. When the user toggles
 * an item, or a bulk button runs, the package's state goes to the install manager and registered
 * listeners are told with a null event. refresh goes the other way: it derives each item's checked
 * and grayed state from its components' install flags.
 */
package com.velrator.e2studio.installer.internal.ui;

import com.codesourcery.installer.IInstallComponent;
import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.internal.installer.RepositoryManager;
import com.velrator.e2studio.installer.internal.E2InstallManager;
import com.velrator.e2studio.installer.internal.RIDEInstallPlugin;
import com.velrator.e2studio.installer.internal.config.IHasIus;
import com.velrator.e2studio.installer.internal.config.IP2IuPackage;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class InstallP2ComponentViewer extends Composite implements ISelectionProvider {

	/**
	 * Pairs a package with its resolved components; it is stored as each item's data, and
	 * getSelection returns these objects.
	 */
	private static class ComponentItem
	{

		private IP2IuPackage componentPackage;
		private List<IInstallComponent> ius;

		public ComponentItem(IP2IuPackage componentPackage, List<IInstallComponent>ius)
		{
			this.componentPackage = componentPackage;
			this.ius = ius;
		}
		public IHasIus getComponentPackage() {
			return componentPackage;
		}
		public void setComponentPackage(IP2IuPackage componentPackage) {
			this.componentPackage = componentPackage;
		}
		public List<IInstallComponent> getIus() {
			return ius;
		}
		public void setIus(List<IInstallComponent> ius) {
			this.ius = ius;
		}
	}

	/**
	 * Items are kept in the same order as the packages array last passed to setInstallComponents.
	 */
	private ArrayList<ComponentListItem> listItems = new ArrayList<ComponentListItem>();

	private Composite scrollContainer;

	private ListenerList selectionChangedListeners = new ListenerList();

	/**
	 * Sets the checkbox, then pushes that state to the install manager without notifying
	 * listeners, so bulk callers can fire a single notification afterwards.
	 */
	private void setItemSelection(ComponentListItem item, boolean selected) {
		item.setSelected(selected);
		handleSelection(item);
	}

	private void handleSelection(ComponentListItem item) {
		ComponentItem data = (ComponentItem) item.getData();
		E2InstallManager.getInstance().selectP2IuPackage(data.componentPackage, item.isSelected());
	}

	/**
	 * Assumes the event source is a Button whose direct parent is the list item; by the time this
	 * runs, the item's selected state already reflects the click.
	 */
	private SelectionListener itemListener = new SelectionListener() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			Button btn = (Button) e.getSource();
			ComponentListItem item = (ComponentListItem) btn.getParent();
			handleSelection(item);
			fireSelectionChangeListener();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// do nothing
		}
	};

	private IInstallDescription installDescription;

	/**
	 * The two-column grid lets the scroller span the full width while the optional buttons sit
	 * side by side beneath it.
	 */
	public InstallP2ComponentViewer(Composite parent, int style, boolean showSelectAll, boolean showDeselectAll, IInstallDescription description) {
		super(parent, style);
		this.installDescription = description;

		setLayout(new GridLayout(2, false));

		// Only vertical scrolling is offered; expanding horizontally makes the content follow the
		// viewer's width.
		ScrolledComposite scrollComposite = new ScrolledComposite(this, SWT.V_SCROLL | SWT.BORDER);
		scrollComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		scrollContainer = new Composite(scrollComposite, SWT.NONE);
		scrollContainer.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		scrollContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		scrollComposite.setContent(scrollContainer);

		FillLayout fl = new FillLayout(SWT.VERTICAL);
		fl.spacing = 10;
		scrollContainer.setLayout(fl);

		// The scrolled content keeps whatever size it is given, so it is sized here and sized
		// again in setInstallComponents after items are added.
		scrollContainer.setSize(scrollContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		scrollContainer.layout();

		if (showSelectAll) {
			Button btnSelectAll = new Button(this, SWT.NONE);
			btnSelectAll.setText("Select All");
			btnSelectAll.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					setAllSelections(true);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// do nothing

				}
			});
		}
		if (showDeselectAll) {
			Button btnDeselectAll = new Button(this, SWT.NONE);
			btnDeselectAll.setText("Deselect All");
			btnDeselectAll.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					setAllSelections(false);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					// do nothing
				}
			});
		}

	}

	/**
	 * Listeners receive a null event and must call getSelection to learn the new state;
	 * SafeRunnable keeps an exception in one listener from stopping the rest.
	 */
	protected void fireSelectionChangeListener() {
		for (Object listener : selectionChangedListeners.getListeners()) {
			final ISelectionChangedListener changedListener = (ISelectionChangedListener) listener;
			SafeRunnable.run(new SafeRunnable() {
				@Override
				public void run() {
					changedListener.selectionChanged(null);
				}
			});

		}
	}

	/**
	 * Each item's state goes to the install manager first, then one notification is sent for the
	 * whole batch.
	 */
	protected void setAllSelections(boolean sel) {
		for (ComponentListItem item : listItems) {
			setItemSelection(item, sel);
		}
		fireSelectionChangeListener();
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	@Override
	public ISelection getSelection() {
		ArrayList<Object> selectedItems = new ArrayList<Object>();
		for (ComponentListItem item : listItems) {
			if (item.isSelected()) {
				selectedItems.add(item.getData());
			}
		}
		return new StructuredSelection(selectedItems);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}

	/**
	 * Items are matched by equality with their data, so the selection should hold the
	 * ComponentItem objects returned by getSelection; neither the install manager nor the
	 * listeners are told.
	 */
	@Override
	public void setSelection(ISelection selection) {
		List<?> selectedItems = ((IStructuredSelection) selection).toList();

		for (ComponentListItem item : listItems) {
			if (selectedItems.contains(item.getData())) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
		}
	}

	/**
	 * Old items are disposed before rebuilding; an empty array leaves an empty list.
	 */
	public void setInstallComponents(IP2IuPackage[] packages) {
		for (ComponentListItem item : listItems) {
			item.dispose();
		}

		listItems.clear();

		for (IP2IuPackage componentPackage : packages) {
			ComponentListItem item = new ComponentListItem(scrollContainer, SWT.NONE);
			item.setTitle(componentPackage.getDisplayName());
			item.setDescription(componentPackage.getDescription());
			List<IInstallComponent> iuList = new ArrayList<IInstallComponent>();
			// Ids the repository cannot resolve are skipped, so the component list may be shorter
			// than the id list, or even empty.
			for (String iuId : componentPackage.getIus()) {
				IInstallComponent comp = RepositoryManager.getDefault().getInstallComponent(iuId);
				if (comp != null) {
					iuList.add(comp);
				}
			}
			item.setData(new ComponentItem(componentPackage, iuList));

			String iconPath = componentPackage.getIconPath();
			if (iconPath != null) {
				item.setImageDescriptor(loadImage(iconPath));
			}
			item.addSelectionListener(itemListener);
			listItems.add(item);
		}
		scrollContainer.setSize(scrollContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		scrollContainer.layout();
	}

	/**
	 * Resolves the path through the plugin and uses only the first frame of the loaded image; a
	 * missing file, an empty load or any exception (which is logged) gives null.
	 */
	private ImageDescriptor loadImage(String iconPath) {
		try {
			URI imageUri = RIDEInstallPlugin.resolveFile(iconPath);
			File imageFile = URIUtil.toFile(imageUri);

			if (imageFile != null && imageFile.exists()) {
				ImageLoader loader = new ImageLoader();
				ImageData[] imageDatas = loader.load(imageFile.getAbsolutePath());
				if (imageDatas.length > 0) {
					return ImageDescriptor.createFromImageData(imageDatas[0]);
				}
			}
		} catch (Exception e) {
			RIDEInstallPlugin.logException("Error loading device family image: " + iconPath, e);
		}
		return null;
	}

	/**
	 * Derives item state from the components rather than from the install manager.
	 */
	public void refresh() {
		// refresh the list of items
		for (ComponentListItem item : listItems) {
			ComponentItem componentItem = (ComponentItem) item.getData();
			// Example: components A installed and B not gives installed true and enabled false, so
			// the item is checked and grayed. If all are installed, it is checked and not grayed;
			// if none are, it is unchecked. An empty list also leaves it unchecked and not grayed.
			boolean isItemInstalled = false;
			boolean isItemEnabled = true;

			for (IInstallComponent comp : componentItem.getIus()) {
				isItemInstalled |= comp.getInstall();
				isItemEnabled &= comp.getInstall();

				// Members are consulted only when their parent is not installed, and they raise
				// only isItemInstalled. If B is not installed but one of its members is, the item
				// becomes checked and grayed.
				if (!comp.getInstall()) {
					// should check members also, in case they are individually checked
					if (comp.hasMembers()) {
						for (IInstallComponent member : comp.getMembers()) {
							isItemInstalled |= member.getInstall();
						}
					}
				}
			}

			item.setSelected(isItemInstalled);
			// Grayed marks a partial install: something is installed, but not every component.
			item.setGrayed(isItemInstalled & !isItemEnabled);
		}
	}
}
