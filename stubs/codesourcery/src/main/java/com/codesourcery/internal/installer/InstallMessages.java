// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.InstallMessages), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import org.eclipse.osgi.util.NLS;

/** Texts of the installer framework (messages.properties beside this class). */
public class InstallMessages extends NLS {
	private static final String BUNDLE_NAME = "com.codesourcery.internal.installer.messages"; //$NON-NLS-1$
	public static String Help_Usage;
	public static String Help_Help;
	public static String Help_InstallLocation;
	public static String Help_InstallDescription;
	public static String Help_InstallManifest;
	public static String Help_NoSplash;
	public static String Help_InstallOnce;
	public static String Help_Property;
	public static String Help_Status;
	public static String Error_InstallOperation;
	public static String Error_NoInstallArea;
	public static String Error_AddUninstallLinks;
	public static String MirrorPage_Name;
	public static String SetupPage_Title0;
	public static String ShortcutsPageTitle;
	public static String SummaryPageTitle;
	public static String ProductsPageTitle;
	public static String ProductsMessage;
	public static String ResultsPageTitle;
	public static String InstallTypePage_Title;
	public static String PreparingInstall;
	public static String ComponentsPage_LoadingInstallInformation;
	public static String SelectInstallFolderMessage;
	public static String Error_NoDescription;
	public static String Error_NoProduct;
	public static String Error_UnknownAction;
	public static String Error_IuNotFound;
	public static String Error_RepositoryLoad;
	public static String Error_LocationNotAbsolute;
	public static String Error_LocationIsFile;
	public static String Error_LocationNotWritable;
	public static String Error_LocationNotEmpty;
	public static String Wizard_Title;
	public static String Wizard_Install;
	public static String Wizard_Uninstall;
	public static String Wizard_Close;
	public static String Installing;
	public static String Uninstalling;
	public static String InstallCompleted;
	public static String UninstallCompleted;
	public static String MirrorCompleted;
	public static String InstallFailed;
	public static String InstallCancelled;
	public static String ComponentsPage_Message;
	public static String ProgressPage_Title;
	public static String ProgressPage_Message;
	public static String ResultsPage_Restart;
	public static String ResultsPage_Logout;
	public static String ShortcutsPage_Message;
	public static String ShortcutsPage_Desktop;
	public static String ShortcutsPage_Programs;
	public static String MirrorPage_Install;
	public static String MirrorPage_InstallDescription;
	public static String MirrorPage_Mirror;
	public static String MirrorPage_MirrorDescription;
	public static String SetupPage_NewInstall;
	public static String SetupPage_NewInstallDescription;
	public static String SetupPage_ProductDescription;
	public static String BrowseEditor_Browse;
	public static String BrowseEditor_Restore;

	static {
		NLS.initializeMessages(BUNDLE_NAME, InstallMessages.class);
	}

	private InstallMessages() {
	}
}
