// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.actions.AbstractInstallAction), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer.actions;

import com.codesourcery.installer.IInstallAction;

/** Base of install actions: an id, the INSTALL phase, weight 1, supported everywhere. */
public abstract class AbstractInstallAction implements IInstallAction {
	private final String id;

	protected AbstractInstallAction(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public InstallPhase getInstallPhase() {
		return InstallPhase.INSTALL;
	}

	@Override
	public int getProgressWeight() {
		return 1;
	}

	@Override
	public boolean isSupported(String platform, String arch) {
		return true;
	}

	/** @return <code>true</code> if the platform name (an osgi.os value) is Windows */
	protected boolean isWindows(String platform) {
		return "win32".equals(platform); //$NON-NLS-1$
	}
}
