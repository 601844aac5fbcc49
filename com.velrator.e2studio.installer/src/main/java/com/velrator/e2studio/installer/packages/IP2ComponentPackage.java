package com.velrator.e2studio.installer.packages;

/**
 * Interface for a package that's installed by p2. 
 *
 */
public interface IP2ComponentPackage {
	
	/**
	 * The IU strings to install.
	 * @return
	 */
	String[] getIus();
}
