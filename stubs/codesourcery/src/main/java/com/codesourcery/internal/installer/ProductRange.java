// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ProductRange), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import org.eclipse.equinox.p2.metadata.VersionRange;

import com.codesourcery.installer.IProductRange;

/** A product id with an optional version range. */
public class ProductRange implements IProductRange {
	private final String id;
	private final VersionRange range;

	public ProductRange(String id, VersionRange range) {
		this.id = id;
		this.range = range;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public VersionRange getVersionRange() {
		return range;
	}
}
