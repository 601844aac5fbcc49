// Stand-in for the CodeSourcery installer framework (repository location of com.codesourcery.installer.IRepositoryLocation), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.net.URI;

import com.codesourcery.installer.IRepositoryLocation;

/** A p2 repository location: the same URI holds the metadata and the artifacts. */
public class RepositoryLocation implements IRepositoryLocation {
	private final URI[] metadata;
	private final URI[] artifacts;

	public RepositoryLocation(URI[] metadata, URI[] artifacts) {
		this.metadata = metadata;
		this.artifacts = artifacts;
	}

	@Override
	public URI[] getMetadataLocations() {
		return metadata;
	}

	@Override
	public URI[] getArtifactLocations() {
		return artifacts;
	}
}
