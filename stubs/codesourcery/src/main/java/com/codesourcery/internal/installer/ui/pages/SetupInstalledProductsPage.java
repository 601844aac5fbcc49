// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ui.pages.SetupInstalledProductsPage), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer.ui.pages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

import com.codesourcery.installer.IInstalledProduct;
import com.codesourcery.internal.installer.InstallMessages;

/** Chooses the installed product to add to (a patch or a product of its category), or a new install when offered. */
public class SetupInstalledProductsPage extends AbstractListSetupPage {
	private final IInstalledProduct[] products;
	private final boolean offerNewInstall;

	public SetupInstalledProductsPage(String pageName, String title, IInstalledProduct[] products, boolean offerNewInstall) {
		super(pageName, title, InstallMessages.InstallTypePage_Title);
		this.products = products;
		this.offerNewInstall = offerNewInstall;
	}

	@Override
	protected void createOptions() {
		for (IInstalledProduct product : products) {
			addOption(new Option(this, product, getImage("UPDATE_ADD"), product.getName(), //$NON-NLS-1$
					NLS.bind(InstallMessages.SetupPage_ProductDescription, new Object[] { product.getName(), product.getVersionText(),
							product.getInstallLocation().toOSString() })));
		}
		if (offerNewInstall)
			addOption(new Option(this, null, getImage("UPDATE_FOLDER"), InstallMessages.SetupPage_NewInstall, //$NON-NLS-1$
					InstallMessages.SetupPage_NewInstallDescription));
	}

	@Override
	protected void saveOption(Option option) throws CoreException {
		setProduct((IInstalledProduct) option.getData());
	}
}
