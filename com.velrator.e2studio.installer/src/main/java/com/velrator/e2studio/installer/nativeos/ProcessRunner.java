package com.velrator.e2studio.installer.nativeos;

import org.eclipse.core.runtime.IStatus;

/**
 * OSGi service that runs external installers and installs drivers for the
 * installer when it has no administrator rights itself.
 */
public interface ProcessRunner {

	/**
	 * Runs a program and waits for it to end.
	 * 
	 * @param cmd        the program
	 * @param args       its arguments
	 * @param forceAdmin whether the program needs administrator rights
	 * @return an OK status whose code is the exit code of the program, or an
	 *         ERROR status if it could not be started
	 */
	IStatus runProcess(String cmd, String[] args, boolean forceAdmin);

	/**
	 * Installs a Windows driver.
	 * 
	 * @param infPath path of the driver's .inf file
	 * @return the result of the install
	 */
	IStatus installWindowsDriver(String infPath);

	/**
	 * Ends the processes still running; called when the installer exits.
	 */
	void shutdown();
}
