package com.velrator.e2studio.installer.internal.packages;

import com.google.gson.annotations.SerializedName;

/**
 * A package of Windows drivers: the .inf files (relative to the install area)
 * per architecture.
 */
public class DriverComponentPackage extends AbstractComponentPackage {

	@SerializedName("inf_x86_64")
	private String[] fInfX86_64;

	@SerializedName("inf_x86")
	private String[] fInfX86;

	/**
	 * Null when the catalog lists no .inf files for that architecture.
	 */
	public String[] getInf_x86_64() {
		return fInfX86_64;
	}

	public String[] getInf_x86() {
		return fInfX86;
	}

	/**
	 * Installing drivers needs administrator rights.
	 */
	@Override
	public boolean requireAdmin() {
		return true;
	}
}
