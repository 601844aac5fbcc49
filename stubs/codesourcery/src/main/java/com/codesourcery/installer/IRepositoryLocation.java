// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IRepositoryLocation), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import java.net.URI;

/** A set of p2 repositories the product is installed from. */
public interface IRepositoryLocation {
	URI[] getMetadataLocations();

	URI[] getArtifactLocations();
}
