/*
 * Binds the user32.dll calls that register and withdraw the reason Windows shows while a window
 * holds off a shutdown.
 */
package com.velrator.installer.jna.platform.win32;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * user32.dll functions missing from JNA's User32.
 */
public interface RUser32 extends StdCallLibrary {

	RUser32 INSTANCE = Native.load("user32", RUser32.class, W32APIOptions.DEFAULT_OPTIONS); //$NON-NLS-1$

	/**
	 * The reason belongs to hWnd until ShutdownBlockReasonDestroy is called for the same handle.
	 */
	boolean ShutdownBlockReasonCreate(HWND hWnd, String reason);

	boolean ShutdownBlockReasonDestroy(HWND hWnd);
}
