/*
 * Wraps a toolchain version string read from JSON under "value". It supports no ordering, since
 * compareTo reports every pair of versions as equal.
 */
package com.velrator.e2studio.installer.internal.packages;

import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.internal.packages.toolchains.IToolchainVersion;

public class PackageToolchainVersion implements IToolchainVersion {

	@SerializedName("value")
	private String fVersionString;
	
	public PackageToolchainVersion() {
		super();
	}
	
	public PackageToolchainVersion(String version) {
		fVersionString = version;
	}
	
	@Override
	public int compareTo(IToolchainVersion other) {
		//do NOT use.
		return 0;
	}

	/**
	 * Get the full version string.
	 */
	@Override
	public String getVersionString() {
		return fVersionString;
	}

}
