// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.GeneralInstallModule), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.equinox.p2.core.IProvisioningAgent;

import com.codesourcery.installer.IInstallAction;
import com.codesourcery.installer.IInstallData;
import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstallModule;
import com.codesourcery.installer.IInstallWizardPage;
import com.codesourcery.installer.LinkDescription;
import com.codesourcery.internal.installer.ui.pages.ShortcutsPage;

/** The general install module: the p2 install of the description's roots and the shortcuts. */
public class GeneralInstallModule implements IInstallModule {
	private IInstallDescription installDescription;

	public GeneralInstallModule() {
	}

	@Override
	public void init(IInstallDescription description) {
		this.installDescription = description;
	}

	public IInstallDescription getInstallDescription() {
		return installDescription;
	}

	/** @return the pages that choose how to set up (none here) */
	protected IInstallWizardPage[] createSetupPages(IInstallDescription description) {
		return new IInstallWizardPage[0];
	}

	/** @return the welcome page, or <code>null</code> for none */
	protected IInstallWizardPage createWelcomePage(IInstallDescription description, String productName) {
		return null;
	}

	@Override
	public IInstallWizardPage[] getInstallPages(IInstallMode mode) {
		List<IInstallWizardPage> pages = new ArrayList<>(Arrays.asList(createSetupPages(installDescription)));
		IInstallWizardPage welcomePage = createWelcomePage(installDescription, installDescription.getProductName());
		if (welcomePage != null)
			pages.add(welcomePage);
		LinkDescription[] links = installDescription.getLinks();
		if (links != null && links.length > 0)
			pages.add(new ShortcutsPage("shortcutsPage", InstallMessages.ShortcutsPageTitle, links)); //$NON-NLS-1$
		return pages.toArray(new IInstallWizardPage[0]);
	}

	@Override
	public IInstallAction[] getInstallActions(IProvisioningAgent agent, IInstallData data, IInstallMode mode) {
		return new IInstallAction[] { new ProvisionAction(), new LinksAction() };
	}
}
