// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.ui.InstallWizardPage), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import com.codesourcery.installer.IInstallData;
import com.codesourcery.installer.IInstallWizardPage;
import com.codesourcery.installer.Installer;

/**
 * Base of the install wizard pages: the page's contents, a busy area shown instead of them while work runs, and a
 * status area below them that lists statuses.
 */
public abstract class InstallWizardPage extends WizardPage implements IInstallWizardPage {
	private Composite stack;
	private Composite contentArea;
	private Composite busyArea;
	private Label busyLabel;
	private Composite statusArea;
	private IStatus[] statuses = new IStatus[0];

	protected InstallWizardPage(String pageName, String title) {
		super(pageName, title, null);
	}

	/** Creates the controls of the page in the parent (a grid of one column). */
	public abstract Control createContents(Composite parent);

	@Override
	public void createControl(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(new GridLayout(1, false));
		setControl(page);
		stack = new Composite(page, SWT.NONE);
		stack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		StackLayout stackLayout = new StackLayout();
		stack.setLayout(stackLayout);
		contentArea = new Composite(stack, SWT.NONE);
		GridLayout contentLayout = new GridLayout(1, false);
		contentLayout.marginWidth = 0;
		contentLayout.marginHeight = 0;
		contentArea.setLayout(contentLayout);
		busyArea = new Composite(stack, SWT.NONE);
		busyArea.setLayout(new GridLayout(1, false));
		busyLabel = new Label(busyArea, SWT.WRAP);
		busyLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true));
		new ProgressBar(busyArea, SWT.INDETERMINATE).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		stackLayout.topControl = contentArea;
		statusArea = new Composite(page, SWT.NONE);
		statusArea.setLayout(new GridLayout(2, false));
		GridData statusData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		statusData.exclude = true;
		statusArea.setLayoutData(statusData);
		statusArea.setVisible(false);
		createContents(contentArea);
	}

	/** Shows the message and a busy bar instead of the contents. */
	public void showBusy(String message) {
		if (busyArea == null || busyArea.isDisposed())
			return;
		busyLabel.setText(message != null ? message : ""); //$NON-NLS-1$
		((StackLayout) stack.getLayout()).topControl = busyArea;
		stack.layout(true, true);
	}

	/** Shows the contents again. */
	public void hideBusy() {
		if (contentArea == null || contentArea.isDisposed())
			return;
		((StackLayout) stack.getLayout()).topControl = contentArea;
		stack.layout(true, true);
	}

	/** Sets the statuses listed in the status area. */
	public void setStatus(IStatus[] statuses) {
		this.statuses = statuses != null ? statuses : new IStatus[0];
		if (statusArea == null || statusArea.isDisposed())
			return;
		for (Control child : statusArea.getChildren())
			child.dispose();
		for (IStatus status : this.statuses) {
			Label icon = new Label(statusArea, SWT.NONE);
			icon.setImage(getShell().getDisplay().getSystemImage(status.getSeverity() == IStatus.ERROR ? SWT.ICON_ERROR
					: status.getSeverity() == IStatus.WARNING ? SWT.ICON_WARNING : SWT.ICON_INFORMATION));
			Label text = new Label(statusArea, SWT.WRAP);
			text.setText(status.getMessage());
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		statusArea.getParent().layout(true, true);
	}

	/** Sets the statuses and shows the status area. */
	public void showStatus(IStatus[] statuses) {
		setStatus(statuses);
		if (statusArea == null || statusArea.isDisposed())
			return;
		((GridData) statusArea.getLayoutData()).exclude = false;
		statusArea.setVisible(true);
		statusArea.getParent().layout(true, true);
	}

	public void hideStatus() {
		if (statusArea == null || statusArea.isDisposed())
			return;
		((GridData) statusArea.getLayoutData()).exclude = true;
		statusArea.setVisible(false);
		statusArea.getParent().layout(true, true);
	}

	/** Runs the work in the background while the page shows the message busy; the wizard waits for it. */
	public void runOperation(String message, Runnable operation) {
		if (getContainer() == null || getControl() == null) {
			operation.run();
			return;
		}
		showBusy(message);
		try {
			getContainer().run(true, false, (IProgressMonitor monitor) -> {
				monitor.beginTask(message, IProgressMonitor.UNKNOWN);
				operation.run();
				monitor.done();
			});
		}
		catch (InvocationTargetException e) {
			Installer.log(e.getCause());
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		finally {
			hideBusy();
		}
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public void saveInstallData(IInstallData data) throws CoreException {
	}
}
