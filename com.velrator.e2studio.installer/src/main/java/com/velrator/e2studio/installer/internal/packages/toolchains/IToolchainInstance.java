package com.velrator.e2studio.installer.internal.packages.toolchains;

import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * A toolchain installed by a component package, to be registered with the
 * installed product.
 */
public interface IToolchainInstance {

	/**
	 * ToolchainStore writes instances with Gson, so the fields of the implementing class make up
	 * the stored entry.
	 */
	String getTypeId();

	String getName();

	/**
	 * Get the toolchain path (relative paths are relative to the install root).
	 */
	IPath getPath();

	IToolchainVersion getVersion();

	boolean isPathValid();

	boolean isSupportedVersion();

	Map<String, String> getAttributes();

	String getAttribute(String key);
}
