/*
 * Binds, through JNA, an advapi32.dll call that asks for a machine shutdown or restart and one
 * that tests whether a token belongs to a security group.
 */
package com.velrator.installer.jna.platform.win32;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.WinDef.BOOLByReference;
import com.sun.jna.platform.win32.WinNT.HANDLE;
import com.sun.jna.platform.win32.WinNT.PSID;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

/**
 * advapi32.dll functions missing from JNA's Advapi32.
 */
public interface RAdvapi32 extends StdCallLibrary {

	/**
	 * DEFAULT_OPTIONS maps String to the wide-character variants of these functions unless the
	 * w32.ascii property is set.
	 */
	RAdvapi32 INSTANCE = Native.load("advapi32", RAdvapi32.class, W32APIOptions.DEFAULT_OPTIONS); //$NON-NLS-1$

	boolean InitiateSystemShutdown(String machineName, String message, int timeout, boolean forceAppsClosed,
			boolean rebootAfterShutdown);

	/**
	 * The membership answer arrives in isMember; the returned boolean only tells whether the check
	 * itself succeeded.
	 */
	boolean CheckTokenMembership(HANDLE tokenHandle, PSID sidToCheck, BOOLByReference isMember);
}
