// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IProductRange), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import org.eclipse.equinox.p2.metadata.VersionRange;

/** A product id with an optional version range. */
public interface IProductRange {
	String getId();

	/** @return the range, or <code>null</code> for any version */
	VersionRange getVersionRange();
}
