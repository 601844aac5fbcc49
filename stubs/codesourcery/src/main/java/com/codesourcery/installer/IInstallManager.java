// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallManager), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

import com.codesourcery.internal.installer.InstallManifest;

/** Holds the state of an install run and performs the install. */
public interface IInstallManager {
	IInstallMode getInstallMode();

	IInstallDescription getInstallDescription();

	IInstallData getInstallData();

	IPath getInstallLocation();

	/** Verifies and sets the install location. @throws CoreException if a verifier rejects it */
	void setInstallLocation(IPath location, IProgressMonitor monitor) throws CoreException;

	IInstalledProduct getInstalledProduct(String id);

	IInstalledProduct[] getInstalledProducts();

	IInstalledProduct[] getInstalledProductsByRange(IProductRange[] ranges, boolean uniqueLocations);

	IInstalledProduct[] getInstalledProductsByCategory(String category, boolean uniqueLocations);

	/** @return the product of this install description recorded in the manifest, or <code>null</code> */
	IInstallProduct getExistingProduct(InstallManifest manifest);

	IInstallWizardPage[] getWizardPages();

	/** Runs the install (or uninstall) of the current mode. */
	void install(IProgressMonitor monitor) throws CoreException;
}
