/*
 * A component package run as an external installer, with its arguments, admin requirement and
 * native package id read from JSON; any exit code maps to success.
 */
package com.velrator.e2studio.installer.internal.packages;

import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.internal.IExternalInstaller;
import com.velrator.e2studio.installer.internal.NativeOS;
import com.velrator.e2studio.installer.packages.IInstallableComponentPackage;

public class InstallableComponentPackage extends AbstractComponentPackage implements IInstallableComponentPackage {

	@SerializedName("requiresAdmin")
	private boolean fRequiresAdmin;

	@SerializedName("runArgs")
	private String[] fRunArgs = new String[0];
	
	@SerializedName("nativePackageId")
	private String fNativePackageId;

	@Override
	public boolean requireAdmin() {
		return fRequiresAdmin;
	}

	public void setRequireAdmin(boolean requireAdmin) {
		this.fRequiresAdmin = requireAdmin;
	}
	
	@Override
	public String[] getRunArgs() {
		return fRunArgs;
	}
	
	public void setRunArgs(String[] runArgs) {
		this.fRunArgs = runArgs;
	}

	@Override
	public IExternalInstaller.InstallStatus getStatusFromReturnCode(int exitCode) {
		// every exit code is treated as success
		return IExternalInstaller.InstallStatus.Sucess;
	}

	@Override
	public boolean isInstalled() {
		// Without a nativePackageId, the package is always reported as not installed.
		if (fNativePackageId == null)
			return false;
		else
			return NativeOS.isNativePackageInstalled(fNativePackageId);
	}
}
