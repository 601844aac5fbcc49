// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstalledProduct), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.equinox.p2.metadata.Version;

/** A product found installed (read back from its install manifest). */
public interface IInstalledProduct {
	String getId();

	String getName();

	String getVersionText();

	Version getVersion();

	String getCategory();

	IPath getInstallLocation();

	/** @return the folder holding the product's uninstall data, or <code>null</code> if it cannot be uninstalled */
	IPath getUninstaller();
}
