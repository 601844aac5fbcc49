/*
 * Opens the installer wizard dialog at most once per operation, then records the wizard's final
 * status through writeStatus.
 */
package com.velrator.e2studio.installer.internal;

import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.ui.GUIInstallOperation;
import com.velrator.e2studio.installer.internal.ui.E2InstallWizard;
import com.velrator.e2studio.installer.internal.ui.E2InstallWizardDialog;

public class E2GUIInstallOperation extends GUIInstallOperation
{
	private boolean started = false;
	private boolean stopped = false;

	@Override
	public synchronized void run()
	{
		// Because run is synchronized and checks both flags, a second call returns without
		// creating another wizard.
		if (stopped || started)
		{
			return;
		}
		
		started = true;
		
		Installer.getDefault().initializeImages();
		
		E2InstallWizard wizard = new E2InstallWizard();

		E2InstallWizardDialog dialog = new E2InstallWizardDialog(wizard);
		dialog.open();
		writeStatus(wizard.getStatus());
	}
}
