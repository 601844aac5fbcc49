/*
 * Base class for install actions that run an external installer program and turn its exit code
 * into an IStatus. runExternalInstaller copies the installer's arguments and picks a path. For an
 * admin user it starts the process directly with ProcessBuilder, waits for it and reads the merged
 * output on failure. Otherwise it goes through the ProcessRunner OSGi service found at
 * construction, or NativeOS.shellExecuteRunProcess when no service is registered. Both paths map
 * the exit code through installer.getStatusFromReturnCode: Error and Warning become ERROR and
 * WARNING statuses carrying the code, and anything else becomes OK.
 */
package com.velrator.e2studio.installer.internal.actions;

import com.codesourcery.installer.actions.AbstractInstallAction;
import com.velrator.e2studio.installer.internal.IExternalInstaller;
import com.velrator.e2studio.installer.internal.IExternalInstaller.InstallStatus;
import com.velrator.e2studio.installer.internal.NativeOS;
import com.velrator.e2studio.installer.internal.RIDEInstallPlugin;
import com.velrator.e2studio.installer.nativeos.ProcessRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public abstract class AbstractExternalInstallerAction extends AbstractInstallAction {

	/**
	 * Null when no ProcessRunner service was registered at construction time; runAsShellExec then
	 * falls back to NativeOS.
	 */
	private ProcessRunner procRunner = null;

	protected AbstractExternalInstallerAction(String id) {
		super(id);
		// The service is looked up only here, so a service registered after this action is created
		// is not seen.
		BundleContext bc = FrameworkUtil.getBundle(AbstractExternalInstallerAction.class).getBundleContext();
		ServiceReference<ProcessRunner> sr = bc.getServiceReference(ProcessRunner.class);
		if (sr != null) {
			procRunner = bc.getService(sr);
		}
	}
	
	/**
	 * Blocks until the process exits. Returns null when the start fails or the wait is
	 * interrupted; in the interrupted case the thread's interrupt flag is set again so callers can
	 * still see it.
	 */
	protected Process runExternalInstall(ProcessBuilder builder) {
		try {
			Process pro = builder.start();
			pro.waitFor();
			return pro;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		return null;
	}
	
	/**
	 * Reads to the end with the platform default charset and ends every line with '\n'. Returns ""
	 * on a read error, and always closes the stream.
	 */
	protected String readStream(InputStream stream) {
		StringBuilder cmdOutput = new StringBuilder(200);
		try {
			Reader r = new InputStreamReader(stream);
			BufferedReader reader = new BufferedReader(r);
			String line;
			while ((line = reader.readLine()) != null) {
				cmdOutput.append(line);
				cmdOutput.append('\n');
			}
			return cmdOutput.toString();
		} catch (IOException e1) {
			e1.printStackTrace();
			return "";
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	
	private IStatus runAsJavaProcess(IExternalInstaller installer, String cmd, String[] args) {
		IStatus toReturn = Status.CANCEL_STATUS;
		//--Build the command line used for the install
		String[] cmds = new String[args.length + 1];
		//--The first element of the array needs to be our cmd string.
		cmds[0] = cmd;
		//--Copy 'args' into 'cmds'.
		for (int i = 0; i < args.length;i++) {
			// Shifts the arguments by one place, so a command with {"/passive","/norestart"} gives
			// a three-element array with the command first.
			cmds[i + 1] = args[i];
		}
		/*
		 * Create a ProcessBuilder which redirects the standard error of the
		 * subprocess to the standard output of the process. i.e. You can read
		 * the process output/error through getInputStream().
		 */
		ProcessBuilder builder = createProcessBuilder(cmds);
		// Merges stderr into stdout so the single readStream call below captures both.
		builder.redirectErrorStream(true);
		//--Execute the command 
		Process pro = runExternalInstall(builder);
		
		// Stays -1 when the process could not start, giving the message "Error installing <name>:
		// -1".
		int exitCode = -1;
		InstallStatus status = InstallStatus.Error;
		if (pro != null) {
			exitCode = pro.exitValue();
			status = installer.getStatusFromReturnCode(exitCode);
		}
		//--Process the return code and build an IStatus object which can handle the various outcomes.
		if (status == InstallStatus.Error || status == InstallStatus.Warning) {
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("Error installing ");
			messageBuilder.append(installer.getName());
			messageBuilder.append(": ");
			messageBuilder.append(Integer.toString(exitCode));

			if (pro != null) {
				String installerOutput = readStream(pro.getInputStream());
				if (installerOutput != null && !installerOutput.isEmpty()) {
					messageBuilder.append("\n\t");
					messageBuilder.append(installerOutput);
				}
			}
			// The status code is the installer's exit code, and any captured output is appended
			// after a newline and tab.
			toReturn = new Status(status == InstallStatus.Error?IStatus.ERROR:IStatus.WARNING, RIDEInstallPlugin.PLUGIN_ID, exitCode, messageBuilder.toString(), null);
		} else if (status == InstallStatus.RequiresRestart) {
			toReturn = Status.OK_STATUS;
		}else {
			toReturn = Status.OK_STATUS;
		}
		return toReturn;

	}
	
	/**
	 * Launch failures, meaning a non-OK status from the runner, return at once as ERROR with the
	 * runner's message and code, without any exit-code mapping. On success the status code is
	 * treated as the exit code. No output is captured on this path, so its messages carry only the
	 * code.
	 */
	private IStatus runAsShellExec(IExternalInstaller installer, String cmd, String[] args){
		IStatus toReturn = Status.CANCEL_STATUS;
		InstallStatus status = InstallStatus.Error;
		IStatus shellExecStatus = null;
		int exitCode = -1;
		if (procRunner != null) {
			// The forced-admin flag reaches the service only; the NativeOS fallback does not
			// receive it.
			shellExecStatus = procRunner.runProcess(cmd, args,
					installer.getForceAdmin());
		} else {
			shellExecStatus = NativeOS.shellExecuteRunProcess(cmd, args);
		}
		if(!shellExecStatus.isOK()){
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("Error installing ");
			messageBuilder.append(installer.getName());
			messageBuilder.append(": ");
			messageBuilder.append(shellExecStatus.getMessage());
			toReturn = new Status(IStatus.ERROR, RIDEInstallPlugin.PLUGIN_ID, shellExecStatus.getCode(), messageBuilder.toString(), null);
			return toReturn;
		}
		else{
			exitCode = shellExecStatus.getCode();
			status = installer.getStatusFromReturnCode(exitCode);
		}
		
		if (status == InstallStatus.Error || status == InstallStatus.Warning) {
			StringBuilder messageBuilder = new StringBuilder();
			messageBuilder.append("Error installing ");
			messageBuilder.append(installer.getName());
			messageBuilder.append(": ");
			messageBuilder.append(Integer.toString(exitCode));

			toReturn = new Status(status == InstallStatus.Error?IStatus.ERROR:IStatus.WARNING, RIDEInstallPlugin.PLUGIN_ID, exitCode, messageBuilder.toString(), null);
		} else if (status == InstallStatus.RequiresRestart) {
			toReturn = Status.OK_STATUS;
		}else {
			toReturn = Status.OK_STATUS;
		}
		return toReturn;
	}

	protected IStatus runExternalInstaller(String packageName,IExternalInstaller installer, boolean errorOnError) {
		IStatus toReturn = Status.CANCEL_STATUS;
		String installerArgs[] = installer.getArguments();
		// Passes a fresh copy of the installer's arguments on, so the array held by the installer
		// is never handed out.
		String[] args = Arrays.copyOf(installerArgs, installerArgs.length);;
		
		String cmd = installer.getCommand();
		
		//--If running as admin start the process directly and handle its IO, otherwise go through shell execute
		if (NativeOS.isUserAdmin()){
			toReturn = runAsJavaProcess(installer, cmd, args);
		}else{
			toReturn = runAsShellExec(installer, cmd, args);
		}
		return toReturn;
	}

	
	/**
	 * Creates a ProcessBuilder for the given command line.
	 * @param args the command followed by its arguments
	 * @return the prepared ProcessBuilder
	 */
	public ProcessBuilder createProcessBuilder(String[] args){
		ProcessBuilder builder = new ProcessBuilder();
		// Copies the array into a list whose first element is the program to run and the rest its
		// arguments.
		List<String> commands = new ArrayList<>(Arrays.asList(args));
		builder.command(commands);
		return builder;
	}
}
