package com.velrator.e2studio.installer.packages;

import com.velrator.e2studio.installer.internal.IExternalInstaller;

/**
 * For packages installed by running an executable, whose exit code each package maps to its own
 * status.
 */
public interface IInstallableComponentPackage {
	/**
	 * Get the cmd line args to pass to the install executable.
	 * @return
	 */
	String[] getRunArgs();
	
	/**
	 * Map the return code of the install executable to an install status.
	 * @return
	 */
	IExternalInstaller.InstallStatus getStatusFromReturnCode(int returnCode);
}
