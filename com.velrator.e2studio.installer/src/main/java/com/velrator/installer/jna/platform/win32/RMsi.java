package com.velrator.installer.jna.platform.win32;

import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * msi.dll functions missing from JNA's Msi.
 */
public interface RMsi extends StdCallLibrary {

	/**
	 * The product code is passed as a braced GUID string.
	 */
	RMsi INSTANCE = Native.load("msi", RMsi.class, W32APIOptions.DEFAULT_OPTIONS); //$NON-NLS-1$

	/**
	 * @return the INSTALLSTATE of the product (5 = INSTALLSTATE_DEFAULT)
	 */
	int MsiQueryProductState(String productCode);
}
