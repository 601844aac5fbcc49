package com.velrator.e2studio.installer.internal.ui;

import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.ui.InstallWizard;
import com.codesourcery.internal.installer.ui.InstallWizardDialog;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.NativeOS;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;

@SuppressWarnings("restriction")
public class E2InstallWizardDialog extends InstallWizardDialog
{
	public E2InstallWizardDialog(InstallWizard newWizard)
	{
		super(newWizard, true);
	}

	/**
	 * Create the "toolbar" and toolitems that will be in the right side of the button area.
	 *  
	 * @param parent the button bar composite
	 * @return toolbar
	 */
	private ToolBar createToolBar(Composite parent)
	{
		// Each control added to the button bar raises numColumns by one, so it gets its own column
		// instead of wrapping onto a new row.
		final ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS);
		((GridLayout) parent.getLayout()).numColumns++;
		toolBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		// The toolbar does not own this cursor, so it is disposed when the toolbar is disposed.
		final Cursor cursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		toolBar.setCursor(cursor);

		toolBar.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				cursor.dispose();
			}
		});

		return toolBar;
	}

	/**
	 * Create the help area widgets. This is the toolbar, the Product version link
	 * and the label showing who the installation is for.
	 * 
	 * @param parent parent composite
	 */
	protected Control createHelpControl(Composite parent)
	{
		// The order of creation sets the column order: toolbar, then version link, then
		// installing-for label.
		ToolBar toolBar = createToolBar(parent);
		createToolItemsForToolBar(toolBar);
		// An empty toolbar is hidden and packed, so its column takes almost no space.
		if (toolBar.getItemCount() == 0)
		{
			// No buttons to display, hide the toolbar
			toolBar.setVisible(false);
			toolBar.pack();
		}

		setProductVersionLink(parent);
		setInstallingForLabel(parent);

		return toolBar;
	}

	private void setProductVersionLink(Composite parent)
	{
		GridLayout parentLayout = (GridLayout) parent.getLayout();
		parentLayout.numColumns++;
		parentLayout.horizontalSpacing = 10;
		Link versionLink = new Link(parent, SWT.NO_FOCUS);
		versionLink.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, true));

		versionLink.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				showAboutDialog();
			}
		});
		// Falls back to the unknown-build text when the property is not set. The whole build id is
		// wrapped in one anchor, so any click opens the About dialog.
		String buildId = System.getProperty("installer.buildId", E2InstallMessages.E2InstallWizardDialog_UnknownBuildValue); //$NON-NLS-1$
		versionLink.setText("<a>" + buildId + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		versionLink.setToolTipText(E2InstallMessages.E2InstallWizardDialog_AboutTooltip);
		// Lays out again so the extra column takes effect.
		versionLink.getParent().layout();
	}

	private void setInstallingForLabel(Composite parent)
	{
		GridLayout parentLayout = (GridLayout) parent.getLayout();
		parentLayout.numColumns++;
		Label installForLabel = new Label(parent, SWT.NO_FOCUS);
		installForLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, true));

		// For all-users installs a fixed label is shown; otherwise the name of the current OS
		// user.
		String username = Installer.getDefault().getInstallPlatform().getUseAllUsers() 
			? E2InstallMessages.E2InstallWizardDialog_InstallUser_AllUsers : NativeOS.getUserName();

		installForLabel.setText(MessageFormat.format(E2InstallMessages.E2InstallWizardDialog_InstallUser_Label, new Object[] {username }));
		installForLabel.getParent().layout();
	}

	protected void showAboutDialog()
	{
		new AboutDialog(getShell()).open();
	}
	
	protected void createToolItemsForToolBar(ToolBar toolBar)
	{
		// To be overridden if there are any toolbar buttons to create, the default is no buttons
	}

	/**
	 * Allow the help/about tool item to be displayed.
	 */
	public boolean isHelpAvailable()
	{
		return true;
	}
}
