// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallPlatform), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import org.eclipse.core.runtime.CoreException;

/** Operating-system services. The Windows calls throw {@link UnsupportedOperationException} on other systems. */
public interface IInstallPlatform {
	boolean getUseAllUsers();

	void setUseAllUsers(boolean allUsers);

	void setWindowsRegistryValue(String key, String name, String value) throws UnsupportedOperationException, CoreException;

	void deleteWindowsRegistryKey(String key) throws UnsupportedOperationException, CoreException;

	void installWindowsDriver(String infPath) throws UnsupportedOperationException, CoreException;
}
