// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallProduct), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import org.eclipse.core.runtime.IPath;

/** The product being installed or uninstalled, handed to the install actions. */
public interface IInstallProduct {
	String getId();

	String getName();

	String getVersionString();

	/** @return the root folder chosen for the product */
	IPath getLocation();

	/** @return the folder the product's p2 content goes to (the root or a folder inside it) */
	IPath getInstallLocation();
}
