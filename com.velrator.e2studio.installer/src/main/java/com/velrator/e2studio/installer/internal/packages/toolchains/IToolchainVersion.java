package com.velrator.e2studio.installer.internal.packages.toolchains;

/**
 * The version of a toolchain registered by an installed package.
 */
public interface IToolchainVersion extends Comparable<IToolchainVersion> {

	/**
	 * Get the full version string.
	 */
	String getVersionString();
}
