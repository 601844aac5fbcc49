// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.InstallMode), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import com.codesourcery.installer.IInstallMode;

/** The mode of an install run: install (with update, upgrade, patch or mirror) or uninstall. */
public class InstallMode implements IInstallMode {
	private final boolean install;
	private boolean update;
	private boolean upgrade;
	private boolean patch;
	private boolean mirror;
	private InstallerRunMode runMode = InstallerRunMode.GUI;

	public InstallMode(boolean install) {
		this.install = install;
	}

	@Override
	public boolean isInstall() {
		return install;
	}

	@Override
	public boolean isUninstall() {
		return !install;
	}

	@Override
	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	@Override
	public boolean isUpgrade() {
		return upgrade;
	}

	public void setUpgrade(boolean upgrade) {
		this.upgrade = upgrade;
	}

	@Override
	public boolean isPatch() {
		return patch;
	}

	public void setPatch(boolean patch) {
		this.patch = patch;
	}

	@Override
	public boolean isMirror() {
		return mirror;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	public InstallerRunMode getRunMode() {
		return runMode;
	}

	public void setRunMode(InstallerRunMode runMode) {
		this.runMode = runMode;
	}
}
