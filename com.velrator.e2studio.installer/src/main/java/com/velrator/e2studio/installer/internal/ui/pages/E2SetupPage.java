package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstalledProduct;
import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.InstallManager;
import com.codesourcery.internal.installer.InstallMode;
import com.codesourcery.internal.installer.ui.pages.AbstractListSetupPage;
import com.velrator.e2studio.installer.internal.E2InstallMessages;

import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.osgi.util.NLS;

/**
 * Custom version of the default setup page which provides instructions for
 * the product setup type (install/modify/uninstall)
 */
public class E2SetupPage extends AbstractListSetupPage {
	
	protected enum SetupType {
		UPDATE,
		UNINSTALL,
		INSTALL,
		UPGRADE,
	}

	protected static class SetupOptionData {

		private SetupType type;
		private IInstalledProduct product;

		/**
		 * Constructor specifying setup type only
		 * 
		 * @param type setup type
		 */
		public SetupOptionData(SetupType type) {
			this(type, null);
		}

		/**
		 * Constructor specifying setup type and installed product
		 * 
		 * @param type setup type
		 * @param product product to update
		 */
		public SetupOptionData(SetupType type, IInstalledProduct product) {
			this.type = type;
			this.product = product;
		}

		/**
		 * Returns the setup type.
		 * 
		 * @return setup type 
		 */
		public SetupType getType() {
			return type;
		}

		/**
		 * Returns the installed product to update.
		 * 
		 * @return installed product
		 */
		public IInstalledProduct getProduct() {
			return product;
		}
	}

	private IInstalledProduct[] products;

	/** 
	 * Constructor
	 * 
	 * @param product the installed product
	 */
	public E2SetupPage(String pageName, IInstalledProduct product) {
		super(pageName, NLS.bind(E2InstallMessages.SetupPrompter_Title1,
				 product.getName(), product.getVersionText()),
			E2InstallMessages.SetupPrompter_Prompt);
		// Wrapping the single product lets createOptions treat both constructors alike.
		this.products = new IInstalledProduct[] { product };
	}

	/** 
	 * Constructor
	 * 
	 * @param products the installed products
	 */
	public E2SetupPage(String pageName, IInstalledProduct[] products) {
		// The title uses the first product's name, so the array must hold at least one product.
		super(pageName,
			NLS.bind(E2InstallMessages.SetupPrompter_Title2,
				products[0].getName()),
			E2InstallMessages.SetupPrompter_Prompt );

		this.products = products;
	}
	
	/**
	 * Returns the message to display for a given installedProduct.
	 * 
	 * @param messageFormat base message
	 * @param installedProduct installed product
	 * @param isMultipleProducts - Should be true when patching
	 * multiple iProducts.
	 * @return message to display for a given installedProduct
	 */
	private String getInstallMessageString(
			String messageFormat,
			IInstalledProduct installedProduct, boolean isMultipleProducts) {
		String detailedMessage;

		if (!isMultipleProducts) {
			detailedMessage = messageFormat;
		} else {
			detailedMessage = messageFormat + "\n" //$NON-NLS-1$
					+ NLS.bind(
							E2InstallMessages.SetupPrompter_LocationDescription,
							installedProduct.getInstallLocation().toOSString()
					);
		}

		return detailedMessage;
	}
	
	@Override
	protected void createOptions() {
		Version installVersion =
			Installer.getDefault().getInstallManager().getInstallDescription().getProductVersion();
		
		// The install location is added to option descriptions only when several products are
		// listed, so options for products of the same name can be told apart.
		boolean isMultipleProducts = (products.length > 1);
		
		for (IInstalledProduct installedProduct : products) {

			// A product at the installer's version can be modified or removed, an older one can be
			// upgraded, and a newer one gets no option at all.
			if (installVersion.equals(installedProduct.getVersion())) {

				// Add change option if possible
				addOption(new AbstractListSetupPage.Option(this,
					new SetupOptionData(SetupType.UPDATE, installedProduct),
					getImage("UPDATE_ADD"), //$NON-NLS-1$
					E2InstallMessages.SetupPrompter_Modify,
					getInstallMessageString(
							E2InstallMessages.SetupPrompter_ChangeDescription,
							installedProduct, isMultipleProducts)
				));

				// Add uninstall option if possible
				if (installedProduct.getUninstaller() != null) {
					// Removal is offered only when the product has an uninstaller.
					addOption(new AbstractListSetupPage.Option(this,
						new SetupOptionData(
								SetupType.UNINSTALL, 
								installedProduct),
						getImage("UPDATE_REMOVE"), //$NON-NLS-1$
						E2InstallMessages.SetupPrompter_Remove,
						getInstallMessageString(
								E2InstallMessages.SetupPrompter_RemoveDescription,
								installedProduct, isMultipleProducts)
					));
				}
				
			} else if (isUpgradeSupported(installVersion, installedProduct.getVersion())) {
				String upgradeDescription =	
					NLS.bind(E2InstallMessages.SetupPrompter_UpgradeDescription0, installVersion);
				
				addOption(new AbstractListSetupPage.Option(this,
					new SetupOptionData(
							SetupType.UPGRADE, 
							installedProduct),
					getImage("UPDATE_INSTALL"), //$NON-NLS-1$
					E2InstallMessages.SetupPrompter_Upgrade,
					getInstallMessageString(
							upgradeDescription, installedProduct, isMultipleProducts)
				));
			}
		}

		// A fresh install is always offered, and always last, whatever products are found.
		addOption(new AbstractListSetupPage.Option(this,
			new SetupOptionData(SetupType.INSTALL),
			getImage("UPDATE_FOLDER"), //$NON-NLS-1$
			E2InstallMessages.SetupPrompter_Install,
			E2InstallMessages.SetupPrompter_InstallDescription
		));
	}

	/**
	 * Returns whether the installed version supports upgrade to the specified release
	 * 
	 * @param releaseVersion the latest version being actioned for by the installer
	 * @param installedVersion the installed version of the component/s managed by the installer.
	 * @return true iff the release version is newer than the installed version.
	 */
	private boolean isUpgradeSupported(Version releaseVersion, Version installedVersion) {
		// Only a strictly newer release counts; an equal version is handled as modify or remove.
		if (releaseVersion.compareTo(installedVersion) > 0)
			return true;
		
		return false;
	}

	@Override
	protected void saveOption(Option selectedChoice) {
		
		// Any exception, such as option data that is not a SetupOptionData, is only logged, so the
		// choice is not saved.
		try {
			SetupOptionData option = (SetupOptionData) selectedChoice.getData();

			// Only an uninstall changes the install mode, and it is set before the product is
			// chosen.
			if (option.getType() == SetupType.UNINSTALL) {
				((InstallManager) Installer.getDefault().getInstallManager()).setInstallMode(
					new InstallMode(false));	
			}
			
			if (option.getType() == SetupType.UPDATE || option.getType() == SetupType.UPGRADE
					|| option.getType() == SetupType.UNINSTALL) {
				setProduct(option.getProduct());
			} else if (option.getType() == SetupType.INSTALL) {
				// A new install clears any product chosen earlier, so it does not act on an
				// existing installation.
				setProduct(null);
			}
			
		} catch (Exception ex) {
			Installer.log(ex);
		}
	}
	
}
