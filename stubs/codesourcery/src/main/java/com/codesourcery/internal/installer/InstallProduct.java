// Stand-in for the CodeSourcery installer framework (install product of com.codesourcery.installer.IInstallProduct), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import org.eclipse.core.runtime.IPath;

import com.codesourcery.installer.IInstallProduct;

/** The product an install run installs or uninstalls, with the p2 profile it uses. */
public class InstallProduct implements IInstallProduct {
	private final String id;
	private final String name;
	private final String version;
	private final IPath location;
	private final String installFolder;
	private final String profileId;

	public InstallProduct(String id, String name, String version, IPath location, String installFolder, String profileId) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.location = location;
		this.installFolder = installFolder;
		this.profileId = profileId;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getVersionString() {
		return version;
	}

	@Override
	public IPath getLocation() {
		return location;
	}

	@Override
	public IPath getInstallLocation() {
		return installFolder == null || installFolder.isEmpty() ? location : location.append(installFolder);
	}

	public String getProfileId() {
		return profileId;
	}
}
