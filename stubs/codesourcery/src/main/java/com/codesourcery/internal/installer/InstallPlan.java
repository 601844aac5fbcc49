// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.InstallPlan), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/** A computed install plan. */
public class InstallPlan implements IInstallPlan {
	private final IStatus status;
	private final long requiredSize;

	/**
	 * @param location where the install goes
	 * @param status whether it can go ahead
	 * @param requiredSize bytes needed during the install
	 * @param installSize bytes the installed content takes
	 */
	public InstallPlan(IPath location, IStatus status, long requiredSize, long installSize) {
		this.status = status;
		this.requiredSize = requiredSize;
	}

	@Override
	public IStatus getStatus() {
		return status;
	}

	@Override
	public long getRequiredSize() {
		return requiredSize;
	}
}
