package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.Installer;

import java.util.List;

/**
 * Welcome page of an update or upgrade: the product keeps its location, so
 * only the prerequisites and the internet connection are checked.
 */
public class E2WelcomePageUpdate extends E2WelcomePage
{
	public E2WelcomePageUpdate(String pageName, String title)
	{
		super(pageName, title);
	}

	@Override
	protected List<InstallerListOptionControl> createControls()
	{
		// There is no location control, so saveInstallData stores no install location for updates.
		return List.of(new PrerequisitesPlanControl(this), new InternetCheckControl(this));
	}

	@Override
	public boolean isSupported()
	{
		IInstallMode mode = Installer.getDefault().getInstallManager().getInstallMode();
		// Among installs, this is the exact complement of E2WelcomePage.isSupported.
		return mode.isInstall() && (mode.isUpdate() || mode.isUpgrade());
	}
}
