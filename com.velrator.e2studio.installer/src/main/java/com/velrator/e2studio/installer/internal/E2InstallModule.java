/*
 * Extends the general install module with the e2 studio install steps and wizard pages.
 * getInstallActions keeps the inherited actions at the front and appends prerequisite, component
 * package, registry (skipped in test builds), driver and uninstall-mode steps. getInstallPages
 * builds the full page sequence: the setup pages from createSetupPages, then both welcome pages
 * from their overridable factory methods, then device family, extra features, components,
 * additional software, an optional license page, an optional shortcuts page, and finally the
 * driver page. The setup pages read the install mode from the global install manager, and
 * RepositoryManager's cache location decides whether a mirror page is considered.
 */
package com.velrator.e2studio.installer.internal;

import com.codesourcery.installer.IInstallAction;
import com.codesourcery.installer.IInstallData;
import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstallWizardPage;
import com.codesourcery.installer.IInstalledProduct;
import com.codesourcery.installer.IProductRange;
import com.codesourcery.installer.IRepositoryLocation;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.LicenseDescriptor;
import com.codesourcery.installer.LinkDescription;
import com.codesourcery.internal.installer.GeneralInstallModule;
import com.codesourcery.internal.installer.InstallMessages;
import com.codesourcery.internal.installer.ProductRange;
import com.codesourcery.internal.installer.RepositoryManager;
import com.codesourcery.internal.installer.ui.pages.MirrorPage;
import com.codesourcery.internal.installer.ui.pages.SetupInstalledProductsPage;
import com.codesourcery.internal.installer.ui.pages.ShortcutsPage;
import com.velrator.e2studio.installer.internal.actions.ComponentPackageAction;
import com.velrator.e2studio.installer.internal.actions.DriverInstallAction;
import com.velrator.e2studio.installer.internal.actions.PrerequisiteInstallAction;
import com.velrator.e2studio.installer.internal.actions.RegistryKeyInstallAction;
import com.velrator.e2studio.installer.internal.actions.StoreUninstallModeAction;
import com.velrator.e2studio.installer.internal.ui.pages.AdditionalSoftwarePackagesTreePage;
import com.velrator.e2studio.installer.internal.ui.pages.DeviceFamilyPage;
import com.velrator.e2studio.installer.internal.ui.pages.DriverPage;
import com.velrator.e2studio.installer.internal.ui.pages.E2ComponentsPage;
import com.velrator.e2studio.installer.internal.ui.pages.E2LicensePage;
import com.velrator.e2studio.installer.internal.ui.pages.E2SetupPage;
import com.velrator.e2studio.installer.internal.ui.pages.E2WelcomePage;
import com.velrator.e2studio.installer.internal.ui.pages.E2WelcomePageUpdate;
import com.velrator.e2studio.installer.internal.ui.pages.ExtraFeaturesPage;
import com.velrator.e2studio.installer.internal.ui.pages.InstallTypePage;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.osgi.util.NLS;

/** 
 * Install module for e2 studio Install
 */
public class E2InstallModule extends GeneralInstallModule
{    
    public E2InstallModule()
    {
        super();
    }

     /** 
     * Get additional install actions required for e2 studio
     * 
     * @param agent provisioning agent to be used by actions
     * @param installData
     * @param installMode
     * @return Installation steps for e2 studio product
     */
    @Override
    public IInstallAction[] getInstallActions(IProvisioningAgent agent, IInstallData installData, IInstallMode installMode)
    {
        // The inherited actions are copied in first so they keep their positions ahead of the e2
        // studio actions appended below.
        List<IInstallAction> actions = new ArrayList<IInstallAction>();
        for (IInstallAction action : super.getInstallActions(agent,installData,installMode))
            actions.add(action);
            
        // Add install prerequisites action to install pre requisite software components
        actions.add(new PrerequisiteInstallAction()); 
        
        // Add install action responsible for populating packages catalog and installing
        // additional packages into an installation. 
        actions.add(new ComponentPackageAction());
        
        // Add install action responsible for configuring registry
        if(!E2InstallManager.IS_TEST_BUILD)
            actions.add(new RegistryKeyInstallAction()); 
		
		// Adds driver installation step to install action list.
		actions.add(new DriverInstallAction());
			
		// Adds an uninstall descriptor store action to add an uninstall descriptor
		// to installed products storage.
		actions.add(new StoreUninstallModeAction());
                    
        // The list order is the order of the returned array, so the steps keep the sequence in
        // which they were added.
        return actions.toArray(new IInstallAction[actions.size()]);
    }

    

    /**
     * Builds the pages that getInstallPages places before the welcome pages: an optional mirror
     * page, then at most one setup page chosen by install mode and by what is already installed,
     * then the install type page in install mode. The install mode comes from the global install
     * manager, not from a parameter.
     */
    protected IInstallWizardPage[] createSetupPages(IInstallDescription description)
    {
        List<IInstallWizardPage> pages = new ArrayList<IInstallWizardPage>();
        final IInstallMode installMode = Installer.getDefault().getInstallManager().getInstallMode();
    
        // The mirror page is considered only when RepositoryManager has no cache location.
        if (RepositoryManager.getDefault().getCacheLocation() == null)
        {
            boolean addMirrorPage = false;
            if (description.getMirrorMode() == IInstallDescription.MirrorMode.REMOTE_ONLY)
            {
                // Only offer the mirror page if a repository is remote
                List<IRepositoryLocation> repositoryLocations = description.getRepositoryLocations();
                for (IRepositoryLocation repositoryLocation : repositoryLocations)
                {
                    for (URI location : repositoryLocation.getMetadataLocations())
                    {
                        String host = location.getHost();
                        if (host != null)
                        {
                            addMirrorPage = true;
                            break;
                        }
                    }
                }
            }
            else
            {
                // In any other mode the page is added unless the mode is NONE.
                addMirrorPage = description.getMirrorMode() != IInstallDescription.MirrorMode.NONE;
            }   
    
            if (addMirrorPage)
            {
                final IInstallWizardPage mirrorPage = new MirrorPage("mirrorPage", InstallMessages.MirrorPage_Name); //$NON-NLS-1$
                pages.add(mirrorPage);
            }
        }
        
        // The title is the description's "categoryInstall" text. Its default is bound with the
        // product name taken from the install manager's description, not from the description
        // parameter.
        final String installTitle = description.getText("categoryInstall", NLS.bind(InstallMessages.SetupPage_Title0, Installer.getDefault().getInstallManager().getInstallDescription().getProductName())); //$NON-NLS-1$
    
        {
            if (installMode.isInstall())
            {
                // requiresRanges may be null. Each branch below checks for that before it filters
                // by range.
                final IProductRange requiresRanges[] = description.getRequires();
                final String category = description.getProductCategory();
                
                // The product ID comes from the module's own install description. The lookup below
                // yields the matching installed product, which is null when none is found; it is
                // used only in the non-patch branch.
                String productId = getInstallDescription().getProductId();
                
                final IInstalledProduct iproduct = Installer.getDefault().getInstallManager().getInstalledProduct(productId);
                // Patch mode lists the installed products that match the required ranges, or every
                // installed product when no ranges are given. The page is added only if that list
                // is non-empty.
                if (installMode.isPatch())
                {
                    IInstalledProduct[] installedProducts = null;
                    if (requiresRanges == null)
                    {    
                        installedProducts = Installer.getDefault().getInstallManager().getInstalledProducts();
                    }
                    else
                    {
                        installedProducts = Installer.getDefault().getInstallManager().getInstalledProductsByRange(requiresRanges, true);
                    }
                        
                    if (installedProducts != null && installedProducts.length > 0)
                    {
                        pages.add(new SetupInstalledProductsPage("setupPage", installTitle, installedProducts, false)); //$NON-NLS-1$
                    }
                }
                else
                {
                    // When this product is already installed, its family is every installed
                    // product matched by a range built from its ID with a null second argument. A
                    // family of exactly one gets the single-product setup page. Any other count,
                    // including zero, gets the family constructor.
                    if (iproduct != null)
                    {
                        //Compute the family of installed products.
                        final IInstalledProduct[] family = Installer.getDefault().getInstallManager().getInstalledProductsByRange(new IProductRange[]{new ProductRange(iproduct.getId(), null)}, true);
                        if(family.length == 1)
                            pages.add(new E2SetupPage("setupPage", iproduct));
                        else
                            pages.add(new E2SetupPage("setupPage", family));
                    }
                    else if (category != null)
                    {
                        // With no installed product but a category, the candidates are the
                        // installed products in that category, narrowed further when required
                        // ranges exist.
                        IInstalledProduct[] installedProducts = Installer.getDefault().getInstallManager().getInstalledProductsByCategory(category, true);

                        if (requiresRanges != null)
                        {
                            // Keeps only category products whose ID also appears among the
                            // products matching the ranges. Example: category gives A, B and C,
                            // ranges give B and D, so only B remains.
                            final IInstalledProduct[] requiredInstalledProducts = Installer.getDefault().getInstallManager().getInstalledProductsByRange(requiresRanges, true);
                            ArrayList<IInstalledProduct> filteredInstalledProducts = new ArrayList<IInstalledProduct>();
                            for (IInstalledProduct installedProduct : installedProducts)
                            {
                                // The labelled break exits just this inner loop at the first ID
                                // match, so each category product is added at most once.
                                OUTER: for (IInstalledProduct required : requiredInstalledProducts)
                                {
                                    if (required.getId().equals(installedProduct.getId()))
                                    {
                                        filteredInstalledProducts.add(installedProduct);
                                        break OUTER;
                                    }
                                }
                            }
                                    
                            installedProducts = filteredInstalledProducts.toArray(new IInstalledProduct[filteredInstalledProducts.size()]);        
                        }

                        // The setup page is skipped when filtering leaves nothing. Unlike the
                        // other two branches, this one passes true as the final argument.
                        if (installedProducts.length > 0)
                        {
                            pages.add(new SetupInstalledProductsPage("setupPage", installTitle, installedProducts, true)); //$NON-NLS-1$
                        }
                    }
                    else if (requiresRanges != null)
                    {
                        // Reached only when there is no installed product and no category, so the
                        // required ranges alone choose the products.
                        IInstalledProduct[] installedProducts = Installer.getDefault().getInstallManager().getInstalledProductsByRange(requiresRanges, true);
                        if (installedProducts.length > 0)
                        {
                            pages.add(new SetupInstalledProductsPage("setupPage", installTitle, installedProducts, false));  //$NON-NLS-1$                            
                        }
                    }
                }            

            }
        
            // The install type page is always appended in install mode, after any setup page
            // chosen above.
            if (installMode.isInstall())
            {
                pages.add(new InstallTypePage("installTypePage", E2InstallMessages.E2InstallModule_Page_InstallType));
            }
            
        }
        
        return pages.toArray(new IInstallWizardPage[0]);
    }
    
    /** 
     * Create the setup page for the install wizard
     * 
     * @return A setup install wizard page for user to configure installation elements.
     */
    protected IInstallWizardPage createSetupPage(String id, String name, IInstalledProduct product)
    {
        //Compute the family of installed products.
        final IInstalledProduct[] family = Installer.getDefault().getInstallManager().getInstalledProductsByRange(new IProductRange[]{new ProductRange(product.getId(), null)}, true);
        // Uses the same family rule as the non-patch branch of createSetupPages: one family member
        // gets the product constructor, any other count gets the family constructor.
        if(family.length == 1)
            return new E2SetupPage(id, product);
        else
            return new E2SetupPage(id, family);
    }
    

    /**
    * Create Welcome Page for the Install wizard.
    * Override this method to have your own Welcome page. 
    */  
    protected IInstallWizardPage createWelcomePage(IInstallDescription installDescription, String productName)
    {
        // The title always comes from E2InstallMessages; neither parameter is used.
        return new E2WelcomePage("welcomePage", E2InstallMessages.E2InstallModule_Page_Welcome);
    }
    
    /**
    * Create Welcome Page for the Update wizard.
    * Override this method to have your own Welcome page. 
    */  
   protected IInstallWizardPage createUpdateWelcomePage(IInstallDescription installDescription, String productName)
   {
       // Uses the same title message as the install welcome page, under its own page ID.
       return new E2WelcomePageUpdate("welcomePageUpdate", E2InstallMessages.E2InstallModule_Page_Welcome);
   }
    
    /** 
     * Get all install wizard pages for install wizard.
     * 
     * @param mode
     * @return all wizard pages to display for install wizard.
     */
    public IInstallWizardPage[] getInstallPages(IInstallMode mode)
    {
        // The order of additions below is the order of the wizard pages. The setup pages come
        // first, then both welcome pages.
        List<IInstallWizardPage> pages = new ArrayList<IInstallWizardPage>();
        
        IInstallDescription installDescription = getInstallDescription();
        String productName = installDescription.getProductName();
        
        for(IInstallWizardPage page : createSetupPages(installDescription))      
        	pages.add(page);
            
        // Read here, but used only near the end, where it decides whether a license page is added.
        LicenseDescriptor licenses[]=installDescription.getLicenses();
        // The update welcome page is added, and then the install welcome page; both go into every
        // list built here.
        IInstallWizardPage page=createUpdateWelcomePage(installDescription,productName );
        pages.add(page);         
        page=createWelcomePage(installDescription,productName );
        pages.add(page);

        // Choose Device Family
        pages.add(new DeviceFamilyPage("deviceFamilies", E2InstallMessages.DeviceFamiliesPage_Title, installDescription));
        
        // Like the device family page, this page receives the install description.
        pages.add(new ExtraFeaturesPage("extraFeatures", E2InstallMessages.ExtraFeaturesPage_Title, installDescription));
        
        // base features/plugins required by e2 studio
        pages.add(new E2ComponentsPage("p2Components",E2InstallMessages.E2InstallModule_Page_CustomiseFeatures, installDescription));


        // Additional devices / Additional components
        IInstallWizardPage componentsPage = new AdditionalSoftwarePackagesTreePage("componentsTree", E2InstallMessages.E2InstallModule_Page_AdditionalSoftware); 
        // Added after the components page, in every case.
        pages.add(componentsPage);
        
        // License Page
        if(licenses!=null && licenses.length>0)
            pages.add(new E2LicensePage(licenses));

        
        // A shortcuts page appears only when the description defines at least one link. A null or
        // empty array skips it.
        LinkDescription[] links = installDescription.getLinks();
        if (links != null && links.length > 0)
        {
            IInstallWizardPage shortcutsPage = new ShortcutsPage("shortcutsPage", InstallMessages.ShortcutsPageTitle, links); 
            pages.add(shortcutsPage);
        }
    
        // Page listing Device Drivers to be installed.
        pages.add(new DriverPage("drivers", E2InstallMessages.E2InstallModule_Page_Drivers));
        
        // The driver page is always last.
        return pages.toArray(new IInstallWizardPage[pages.size()]);
    }

}
