// Stand-in for the CodeSourcery installer framework (install constraint of com.codesourcery.installer.IInstallConstraint), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import com.codesourcery.installer.IInstallComponent;
import com.codesourcery.installer.IInstallConstraint;

/** Selecting the source component also selects the targets. */
public class InstallConstraint implements IInstallConstraint {
	private final IInstallComponent source;
	private final IInstallComponent[] targets;

	public InstallConstraint(IInstallComponent source, IInstallComponent[] targets) {
		this.source = source;
		this.targets = targets;
	}

	@Override
	public IInstallComponent getSource() {
		return source;
	}

	@Override
	public IInstallComponent[] getTargets() {
		return targets;
	}
}
