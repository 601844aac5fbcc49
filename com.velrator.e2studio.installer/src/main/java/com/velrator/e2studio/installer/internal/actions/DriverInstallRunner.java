/*
 * Installs the Windows drivers listed by a driver component package. It picks the INF list for the
 * host's true architecture and passes each resolved path to the installer platform. It also offers
 * helpers to build, start and wait on an external process and to read its output into a string.
 */
package com.velrator.e2studio.installer.internal.actions;

import com.codesourcery.installer.IInstallPlatform;
import com.codesourcery.installer.Installer;
import com.velrator.e2studio.installer.internal.InstallerUtils;
import com.velrator.e2studio.installer.internal.NativeOS;
import com.velrator.e2studio.installer.internal.RIDEInstallPlugin;
import com.velrator.e2studio.installer.internal.packages.DriverComponentPackage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class DriverInstallRunner {

	private static final int PROGRESS_WEIGHT = 5 ;

	private final String fInstallLocation;

	public DriverInstallRunner(IPath installRootLocation)
	{
		fInstallLocation = installRootLocation.toOSString();
	}
	/**
	 * Returns OK unless an install call throws; only the last failure is kept, as ERROR when
	 * errorOnError is true and otherwise as WARNING. Entries that do not resolve are skipped but
	 * still count one unit of work, so progress reaches the child's total.
	 */
	protected IStatus runDriverInstaller(String packageName, DriverComponentPackage driverPackage,
			boolean errorOnError, SubMonitor monitor) 
	{
		IInstallPlatform installPlatform = Installer.getDefault().getInstallPlatform();
		String[] infFiles = null;
		IStatus status = Status.OK_STATUS;
		// Any other true architecture, such as a 32-bit host, falls back to the x86 INF list.
		if (Platform.ARCH_X86_64.equals(NativeOS.getTrueOSArch()))
		{
			infFiles = driverPackage.getInf_x86_64();
		}
		else
		{
			infFiles = driverPackage.getInf_x86();
		}
		
		if(infFiles!=null && infFiles.length > 0)
		{
			SubMonitor installMon = monitor.newChild(PROGRESS_WEIGHT);
			// Splits the child's weight of 5 across the files; with 2 INF files, each worked(1)
			// advances the parent by 2.5 units.
			installMon.setWorkRemaining(infFiles.length);
			for(String infFile:infFiles)
			{
				IPath driverPath = InstallerUtils.resolveLocalPath(infFile);
				if(driverPath!=null)
				{
					installMon.subTask(NLS.bind("Installing {0}...", driverPackage.getDisplayName()));
					try {
						installPlatform.installWindowsDriver(driverPath.toOSString());
					} catch (UnsupportedOperationException | CoreException e) {
						e.printStackTrace();
						status = new Status(errorOnError ? IStatus.ERROR : IStatus.WARNING, RIDEInstallPlugin.PLUGIN_ID,
								NLS.bind("Error installing {0}", driverPackage.getDisplayName()), e);
					}
				}
				installMon.worked(1);
			}
		}
		// Runs even when there are no INF files, so the caller's monitor is finished in every
		// case.
		monitor.done();
		return status;

	}
	public ProcessBuilder createProcessBuilder(String[] args)
	{
		ProcessBuilder builder = new ProcessBuilder();
		// Copies the arguments into a growable list so the builder's command can be extended
		// afterwards.
		List<String> commands = new ArrayList<>(Arrays.asList(args));
 		builder.command(commands);
		return builder;
	}
	/**
	 * Blocks until the process exits; returns null if it cannot start or the wait is interrupted.
	 */
	protected Process runExternalInstall(ProcessBuilder builder)
	{
		try {
			Process pro = builder.start();
			pro.waitFor();
			return pro;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag that the caught exception cleared, so callers can still
			// see it.
			Thread.currentThread().interrupt();
		}
		return null;
	}
	/**
	 * Reads with the platform default charset and ends every line with a newline; a read error
	 * yields an empty string, and the stream is closed on every path.
	 */
	protected String readStream(InputStream stream)
	{
		StringBuilder cmdOutput = new StringBuilder(200);
		
		try
		{
		
			Reader r = new InputStreamReader(stream);
			BufferedReader reader = new BufferedReader(r);
			String line;
			while ((line = reader.readLine()) != null)
			{
				cmdOutput.append(line);
				cmdOutput.append('\n');
			}

			return cmdOutput.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return ""; //$NON-NLS-1$
		}
		finally
		{
			if(stream!=null)
			{
				try {
					stream.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
	}
	
	

}
