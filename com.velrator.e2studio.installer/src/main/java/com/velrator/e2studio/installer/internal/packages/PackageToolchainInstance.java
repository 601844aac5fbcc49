/*
 * A toolchain instance described directly in package JSON by type id, name, path, version and
 * free-form attributes. It reports every path as valid and every version as supported without
 * checking them.
 */
package com.velrator.e2studio.installer.internal.packages;

import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.internal.packages.toolchains.IToolchainInstance;
import com.velrator.e2studio.installer.internal.packages.toolchains.IToolchainVersion;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PackageToolchainInstance implements IToolchainInstance {

	@SerializedName("typeId")
	private String fTypeId;
	
	@SerializedName("name")
	private String fName;
	
	@SerializedName("path")
	private String fPath;
	
	@SerializedName("version")
	private PackageToolchainVersion fVersion;
	
	@SerializedName("extraAttributes")
	private Map<String, String> fExtraAttributes = new HashMap<>();
	
	public PackageToolchainInstance() {
		super();
	}
	
	public PackageToolchainInstance(String typeId, String name, String path, String version) {
		this.fTypeId = typeId;
		this.fName = name;
		this.fPath = path;
		// The plain version string is wrapped so that getVersion returns an IToolchainVersion, the
		// same shape Gson builds from a "version" object with a "value" key.
		this.fVersion = new PackageToolchainVersion(version);
	}
	
	@Override
	public String getTypeId() {
		return fTypeId;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public IPath getPath() {
		return new Path(fPath);
	}

	@Override
	public IToolchainVersion getVersion() {
		return fVersion;
	}
	
	@Override
	public boolean isPathValid() {
		return true;
	}

	@Override
	public boolean isSupportedVersion() {
		return true;
	}

	@Override
	public Map<String, String> getAttributes() {
		return fExtraAttributes;
	}

	@Override
	public String getAttribute(String key) {
		return fExtraAttributes.get(key);
	}

}
