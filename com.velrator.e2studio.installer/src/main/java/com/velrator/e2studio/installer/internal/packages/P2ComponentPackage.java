/*
 * A component package described by the p2 installable unit ids listed under "ius" in JSON; it
 * never requires administrator rights.
 */
package com.velrator.e2studio.installer.internal.packages;

import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.packages.IP2ComponentPackage;

public class P2ComponentPackage extends AbstractComponentPackage implements IP2ComponentPackage {
	@SerializedName("ius")
	private String[] fIus;
	
	@Override
	public String[] getIus() {
		return fIus;
	}

	public void setIus(String[] fIus) {
		this.fIus = fIus;
	}

	@Override
	public boolean requireAdmin() {
		return false;
	}

}
