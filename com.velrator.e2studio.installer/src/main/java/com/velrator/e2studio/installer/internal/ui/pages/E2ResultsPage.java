package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.internal.installer.ui.pages.ResultsPage;
import com.velrator.e2studio.installer.internal.E2InstallManager;

import org.eclipse.core.runtime.IStatus;

/**
 * Customization of the standard results page which displays any warnings
 * raised during product installation, in addition to the message displayed
 * in the base class.
 */
public class E2ResultsPage extends ResultsPage {

	/**
	 * @param pageName the page name
	 * @param title the page title
	 */
	public E2ResultsPage(String pageName, String title) {
		super(pageName, title);
	}
	
	@Override
	protected void updateInformation() {
		// The base message is set first; the install manager's warnings are then shown with it, or
		// the status area is cleared and hidden when there are none.
		super.updateInformation();
		
		IStatus[] installWarnings =	
			E2InstallManager.getInstance().getInstallWarnings();
		if ((installWarnings != null) && (installWarnings.length > 0)) {
			showStatus(installWarnings);
		} else {
			// Null and empty warning lists are treated alike, and any status set earlier is
			// cleared before hiding.
			setStatus(new IStatus[0]);
			hideStatus();
		}
	}

}
