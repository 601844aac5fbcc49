/*
 * Describes an external installer process: its command line, how an exit code maps to an
 * InstallStatus, and whether it runs last; admin forcing defaults off, soft-fail codes empty.
 */
package com.velrator.e2studio.installer.internal;

public interface IExternalInstaller {
	public enum InstallStatus { Sucess, Error, Warning, RequiresRestart };

	public default boolean getForceAdmin() {
		return false;
	};
	
	public String getName();
	public String getCommand();
	public String[] getArguments();
	public InstallStatus getStatusFromReturnCode(int code);
	public ProcessBuilder createProcessBuilder();
	public boolean getInstallAtEnd();
	public default int[] getSoftFailCodes() { return new int[0]; }
}
