package com.velrator.e2studio.installer.packages;

/**
 * Download information for packages that may need to be downloaded by the installer.
 *
 */
public interface IPackageDownloadInfo {
	String getHash();
	long getSize();
	String getUri();
	String getLocalLoc();
	/**
	 * The only setter here; every other value is read-only through this interface.
	 */
	void setLocalLoc(String loc);
}
