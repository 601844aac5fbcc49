// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallMode), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

/** The mode the installer runs in. */
public interface IInstallMode {
	/** How the installer interacts with the user. */
	enum InstallerRunMode { GUI, SILENT, CONSOLE }

	/** @return <code>true</code> for an install (also update, upgrade, patch, mirror), <code>false</code> for an uninstall */
	boolean isInstall();

	boolean isUninstall();

	/** @return <code>true</code> if an installed product of the same version is modified */
	boolean isUpdate();

	/** @return <code>true</code> if an installed product of an older version is upgraded */
	boolean isUpgrade();

	/** @return <code>true</code> if the install adds to installed products */
	boolean isPatch();

	/** @return <code>true</code> if the install repositories are copied instead of installed */
	boolean isMirror();
}
