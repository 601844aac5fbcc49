// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallWizardPage), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;

/** A page of the install wizard. Pages that are not supported are skipped. */
public interface IInstallWizardPage extends IWizardPage {
	boolean isSupported();

	/** @return <code>false</code> to keep the wizard on this page */
	boolean validate();

	/** Stores the page's choices; called when the user leaves the page with Next or Install. */
	void saveInstallData(IInstallData data) throws CoreException;
}
