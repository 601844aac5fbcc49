package com.velrator.e2studio.installer.nativeos;

import com.codesourcery.installer.Installer;
import com.velrator.e2studio.installer.internal.NativeOS;
import com.velrator.e2studio.installer.internal.RIDEInstallPlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The installer's own {@link ProcessRunner}: runs programs with
 * {@link ProcessBuilder} on every OS. Only a Windows program that needs
 * administrator rights, run by a user who is no administrator, is started
 * through the shell ("runas") so that Windows asks for elevation.
 */
public class LocalProcessRunner implements ProcessRunner {

	/**
	 * Holds the processes started here that have not yet ended, so shutdown can destroy them. The
	 * set is concurrent because shutdown can run while another thread waits in runProcess.
	 */
	private final Set<Process> fRunning = ConcurrentHashMap.newKeySet();

	@Override
	public IStatus runProcess(String cmd, String[] args, boolean forceAdmin) {
		// An administrator, or any OS other than Windows, runs the program directly even when
		// forceAdmin is set.
		if (forceAdmin && Installer.isWindows() && !NativeOS.isUserAdmin())
			return NativeOS.shellExecuteRunProcess(cmd, args, true);

		List<String> command = new ArrayList<>();
		command.add(cmd);
		command.addAll(Arrays.asList(args));
		// output goes to the installer's console, so a talkative program never blocks
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		Process process = null;
		try {
			process = builder.start();
			fRunning.add(process);
			int exitCode = process.waitFor();
			// A non-zero exit code still gives OK severity. Callers read the exit code from the
			// status code.
			return new Status(IStatus.OK, RIDEInstallPlugin.PLUGIN_ID, exitCode, "OK", null); //$NON-NLS-1$
		} catch (IOException e) {
			return new Status(IStatus.ERROR, RIDEInstallPlugin.PLUGIN_ID, -1, e.getMessage(), e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that waitFor cleared, so the caller still sees the
			// interrupt.
			Thread.currentThread().interrupt();
			return Status.CANCEL_STATUS;
		} finally {
			// Removed on every path, including interrupt, so shutdown does not later destroy a
			// process that was abandoned here.
			if (process != null)
				fRunning.remove(process);
		}
	}

	@Override
	public IStatus installWindowsDriver(String infPath) {
		return NativeOS.installWindowsDriver(infPath);
	}

	@Override
	public void shutdown() {
		for (Process process : fRunning)
			process.destroy();
		fRunning.clear();
	}
}
