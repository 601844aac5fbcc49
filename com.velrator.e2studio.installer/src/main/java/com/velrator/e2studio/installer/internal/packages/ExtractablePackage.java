/*
 * A component package installed by running a list of extract steps loaded from JSON; it never
 * needs administrator rights.
 */
package com.velrator.e2studio.installer.internal.packages;

import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.internal.NativeOS;
import com.velrator.e2studio.installer.packages.IPackageExtractSteps;

public class ExtractablePackage extends AbstractComponentPackage {

	@SerializedName("extractSteps")
	private PackageExtractStep[] fExtractSteps;

	@SerializedName("installCheckFile")
	private String fInstallCheckFile;

	@Override
	public boolean requireAdmin() {
		return false;
	}

	public IPackageExtractSteps[] getExtractSteps() {
		// Returns an empty array when the JSON has no extractSteps, so callers can iterate without
		// a null check.
		return fExtractSteps != null ? fExtractSteps : new IPackageExtractSteps[0];
	}

	public void setExtractSteps(PackageExtractStep[] steps) {
		fExtractSteps = steps;
	}

	@Override
	public boolean isInstalled() {
		// Without an installCheckFile, the package is always reported as not installed.
		if (fInstallCheckFile == null)
			return false;
		else
			return NativeOS.isNativePackageInstalled("$file:" + fInstallCheckFile);
	}

}
