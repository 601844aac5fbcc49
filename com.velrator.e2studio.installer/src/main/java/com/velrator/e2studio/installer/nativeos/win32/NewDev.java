/*
 * Binds newdev.dll through JNA so that Java code can call DiInstallDriver; the library is loaded
 * once, when the interface is initialized, with JNA's default Win32 string options.
 */
package com.velrator.e2studio.installer.nativeos.win32;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.WinDef.BOOLByReference;
import com.sun.jna.platform.win32.WinDef.DWORD;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * newdev.dll: driver installation.
 */
public interface NewDev extends StdCallLibrary {

	NewDev INSTANCE = Native.load("newdev", NewDev.class, W32APIOptions.DEFAULT_OPTIONS); //$NON-NLS-1$

	boolean DiInstallDriver(HWND hwndParent, String infPath, DWORD flags, BOOLByReference needReboot);
}
