// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ui.InstallWizardDialog), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

import com.codesourcery.installer.IInstallWizardPage;
import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.InstallMessages;

/** The install wizard's dialog: Next validates and saves the page; the Finish button reads Install, Uninstall or Close. */
public class InstallWizardDialog extends WizardDialog {
	private final boolean bringToFront;

	public InstallWizardDialog(InstallWizard wizard, boolean bringToFront) {
		super(null, wizard);
		this.bringToFront = bringToFront;
		setMinimumPageSize(600, 380);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (bringToFront)
			shell.addListener(SWT.Show, event -> shell.getDisplay().asyncExec(() -> {
				if (!shell.isDisposed())
					shell.forceActive();
			}));
	}

	/** At least 800x600, so that the pages whose contents grow once they are shown keep room */
	@Override
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		return new Point(Math.max(size.x, 800), Math.max(size.y, 600));
	}

	@Override
	protected void nextPressed() {
		if (savePage(getCurrentPage()))
			super.nextPressed();
	}

	/** Validates and saves the page. @return <code>false</code> if the wizard must stay on it */
	boolean savePage(IWizardPage page) {
		if (!(page instanceof IInstallWizardPage installPage))
			return true;
		if (!installPage.validate())
			return false;
		try {
			installPage.saveInstallData(Installer.getDefault().getInstallManager().getInstallData());
			setErrorMessage(null);
			return true;
		}
		catch (CoreException e) {
			setErrorMessage(e.getStatus().getMessage());
			return false;
		}
	}

	@Override
	public void updateButtons() {
		super.updateButtons();
		Button finish = getButton(IDialogConstants.FINISH_ID);
		if (finish != null && getWizard() instanceof InstallWizard wizard) {
			finish.setText(wizard.isInstalled() ? InstallMessages.Wizard_Close
					: Installer.getDefault().getInstallManager().getInstallMode().isUninstall() ? InstallMessages.Wizard_Uninstall
							: InstallMessages.Wizard_Install);
			finish.getParent().layout();
		}
	}
}
