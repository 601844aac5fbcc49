// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.LicenseDescriptor), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

/** A licence the user accepts before installing. */
public class LicenseDescriptor {
	private final String licenseText;
	private final String licenseName;

	public LicenseDescriptor(String licenseText, String licenseName) {
		this.licenseText = licenseText;
		this.licenseName = licenseName;
	}

	public String getLicenseText() {
		return licenseText;
	}

	public String getLicenseName() {
		return licenseName;
	}
}
