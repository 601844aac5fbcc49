package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.ui.AbstractYesNoInstallPage;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.NativeOS;
import com.velrator.e2studio.installer.internal.actions.DriverInstallAction;

/**
 * Page allows device drivers to be installed 
 */
public class DriverPage extends AbstractYesNoInstallPage {

	/**
	 * Create driver page.
	 */
	public DriverPage(String pageName, String title)
	{
		// The yes/no answer is stored under the driver install action's property key.
		super(pageName, title, E2InstallMessages.DriverPage_Prompt,
				E2InstallMessages.DriverPage_Label_DoNotInstall, E2InstallMessages.DriverPage_Label_Install, "", "",
				"", DriverInstallAction.PROPERTY_DRIVER_INSTALL);
	}

	/**
	 * Can only be installed for windows, if current
	 * user is not an administrator.
	 */
	@Override
	public boolean isSupported() {
 		IInstallMode mode = Installer.getDefault().getInstallManager().getInstallMode();
		// Non-install modes never show this page.
		if (!mode.isInstall())
			return false;
		if (NativeOS.isUserAdmin() || !Installer.isWindows())
			return false;
		
		return true;
	}

}
