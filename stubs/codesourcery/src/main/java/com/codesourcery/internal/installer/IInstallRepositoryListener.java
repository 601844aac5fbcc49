// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.IInstallRepositoryListener), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.net.URI;

import com.codesourcery.installer.IInstallComponent;

/** Told when the install repositories load and when install components change. */
public interface IInstallRepositoryListener {
	enum RepositoryStatus { loadingStarted, loadingCompleted }

	void repositoryStatus(RepositoryStatus status);

	void repositoryError(URI location, String errorMessage);

	void installComponentsChanged();

	void installComponentChanged(IInstallComponent component);
}
