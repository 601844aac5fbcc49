// Stand-in for the CodeSourcery installer framework (platform services of com.codesourcery.installer.IInstallPlatform), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.codesourcery.installer.IInstallPlatform;
import com.codesourcery.installer.Installer;

/** The platform: all-users flag; registry and drivers through Windows' own reg and pnputil commands. */
public class InstallPlatform implements IInstallPlatform {
	private boolean useAllUsers;

	@Override
	public boolean getUseAllUsers() {
		return useAllUsers;
	}

	@Override
	public void setUseAllUsers(boolean allUsers) {
		this.useAllUsers = allUsers;
	}

	@Override
	public void setWindowsRegistryValue(String key, String name, String value) throws CoreException {
		runWindows("reg", "add", key, "/v", name, "/t", "REG_SZ", "/d", value, "/f"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	@Override
	public void deleteWindowsRegistryKey(String key) throws CoreException {
		runWindows("reg", "delete", key, "/f"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void installWindowsDriver(String infPath) throws CoreException {
		runWindows("pnputil", "/add-driver", infPath, "/install"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void runWindows(String... command) throws CoreException {
		if (!Installer.isWindows())
			throw new UnsupportedOperationException(command[0] + " is only available on Windows"); //$NON-NLS-1$
		List<String> cmd = new ArrayList<>(Arrays.asList(command));
		try {
			Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			int exit = process.waitFor();
			if (exit != 0)
				throw new CoreException(new Status(IStatus.ERROR, Installer.ID, String.join(" ", cmd) + " exited with " + exit)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Installer.ID, e.getMessage(), e));
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}
}
