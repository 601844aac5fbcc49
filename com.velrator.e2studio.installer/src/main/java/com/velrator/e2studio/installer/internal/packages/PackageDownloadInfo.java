/*
 * Holds where a package is downloaded from, its size and its expected hash as read from JSON, plus
 * the local path set once the file is cached.
 */
package com.velrator.e2studio.installer.internal.packages;

import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.packages.IPackageDownloadInfo;

public class PackageDownloadInfo implements IPackageDownloadInfo {
	@SerializedName("uri")
	private String fUri;
	
	@SerializedName("size")
	private Long fSize;
	
	@SerializedName("hash")
	private String fHash;

	/**
	 * Transient, so Gson neither reads nor writes it.
	 */
	private transient String fLocalLoc;

	@Override
	public String getUri() {
		return fUri;
	}

	@Override
	public long getSize() {
		return fSize != null ? fSize : 0;
	}

	@Override
	public String getHash() {
		return fHash;
	}

	@Override
	public String getLocalLoc() {
		return fLocalLoc;
	}

	@Override
	public void setLocalLoc(String osString) {
		fLocalLoc = osString;
	}
}
