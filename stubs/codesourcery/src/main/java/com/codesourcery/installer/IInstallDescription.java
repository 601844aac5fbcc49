// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallDescription), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.equinox.p2.metadata.IVersionedId;
import org.eclipse.equinox.p2.metadata.Version;

/** What is installed: product, locations, p2 roots and repositories, licences, links, launch items. */
public interface IInstallDescription {
	/** When the wizard offers to copy the install repositories instead of installing. */
	enum MirrorMode { NONE, REMOTE_ONLY, ALL }

	String getProductId();

	String getProductName();

	Version getProductVersion();

	String getProductVersionString();

	/** @return the category of products this one belongs to, or <code>null</code> */
	String getProductCategory();

	/** @return the products this one needs installed (a patch), or <code>null</code> */
	IProductRange[] getRequires();

	/** @return a text of the description, or the default if it has none */
	String getText(String key, String defaultText);

	IPath getRootLocation();

	void setRootLocation(IPath location);

	/** @return the folder inside the root location that p2 installs into, or <code>null</code> for the root */
	String getInstallFolder();

	/** @return the installer's data folder set by the description, or <code>null</code> */
	IPath getDataLocation();

	MirrorMode getMirrorMode();

	List<IRepositoryLocation> getRepositoryLocations();

	IVersionedId[] getRequiredRoots();

	void setRequiredRoots(IVersionedId[] roots);

	IVersionedId[] getOptionalRoots();

	IVersionedId[] getDefaultOptionalRoots();

	void setDefaultOptionalRoots(IVersionedId[] roots);

	IInstallConstraint[] getInstallConstraints();

	LicenseDescriptor[] getLicenses();

	LinkDescription[] getLinks();

	LaunchItem[] getLaunchItems();

	void setLaunchItems(LaunchItem[] items);

	/** @return the ids of the install modules to use, or <code>null</code> for all declared ones */
	String[] getModuleIds();
}
