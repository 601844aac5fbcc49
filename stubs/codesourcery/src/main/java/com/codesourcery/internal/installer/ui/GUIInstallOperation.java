// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ui.GUIInstallOperation), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer.ui;

import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.InstallOperation;

/** Runs the install wizard and writes its result. */
public class GUIInstallOperation extends InstallOperation {
	@Override
	public void run() {
		Installer.getDefault().initializeImages();
		InstallWizard wizard = new InstallWizard();
		new InstallWizardDialog(wizard, true).open();
		writeStatus(wizard.getStatus());
	}
}
