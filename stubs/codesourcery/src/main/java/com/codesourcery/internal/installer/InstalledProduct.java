// Stand-in for the CodeSourcery installer framework (installed product of com.codesourcery.installer.IInstalledProduct), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.equinox.p2.metadata.Version;

import com.codesourcery.installer.IInstalledProduct;

/** A product read back from the install manifest of its location. */
public class InstalledProduct implements IInstalledProduct {
	private final String id;
	private final String name;
	private final String version;
	private final String category;
	private final IPath location;

	public InstalledProduct(String id, String name, String version, String category, IPath location) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.category = category;
		this.location = location;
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
	public String getVersionText() {
		return version;
	}

	@Override
	public Version getVersion() {
		return Version.parseVersion(version);
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public IPath getInstallLocation() {
		return location;
	}

	@Override
	public IPath getUninstaller() {
		return InstallManifest.getManifestFile(location).exists() ? location.append(InstallManifest.UNINSTALL_FOLDER) : null;
	}
}
