package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.ui.pages.ComponentsPage;
import com.velrator.e2studio.installer.internal.E2InstallManager;
import com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig;

/**
 * E2 component page
 */
public class E2ComponentsPage extends ComponentsPage {

	public E2ComponentsPage(String pageName, String title, IInstallDescription installDescription) {
		super(pageName, title, installDescription);
	}

	/**
	 * The page is shown for installs that allow detailed customisation, and for
	 * updates and upgrades.
	 * 
	 * @return whether the page should be shown in the wizard.
	 */
	@Override
	public boolean isSupported() {
		IInstallMode mode = Installer.getDefault().getInstallManager().getInstallMode();
		IE2InstallTypeConfig typeConfig = E2InstallManager.getInstance().getTypeConfig();

		// With no type config available, detailed customisation counts as not allowed.
		boolean isCustomInstall = typeConfig != null ? typeConfig.getType().isAllowDetailedCustomisation() : false;
		
		// Only install modes qualify, and then only when the type allows detailed customisation or
		// the mode is also an update or upgrade.
		if (mode.isInstall() && (isCustomInstall || mode.isUpdate() || mode.isUpgrade()))
			return true;
		return false;
	
	}	
}
