/*
 * Runs an external installer program for a component package and turns its outcome into an Eclipse
 * IStatus. runExternalInstaller builds the command path and arguments, then either starts the
 * program directly with ProcessBuilder when the user is an administrator, or hands it to a
 * ProcessRunner OSGi service, falling back to NativeOS shell execution when no such service
 * exists. The package maps the exit code to an install status. Error becomes an ERROR status
 * carrying the code and a message, and any other status becomes OK. On OK, any toolchain info is
 * registered with the shared ToolchainInstallManager.
 */
package com.velrator.e2studio.installer.internal.actions;

import com.velrator.e2studio.installer.internal.IExternalInstaller;
import com.velrator.e2studio.installer.internal.InstallerUtils;
import com.velrator.e2studio.installer.internal.NativeOS;
import com.velrator.e2studio.installer.internal.RIDEInstallPlugin;
import com.velrator.e2studio.installer.internal.packages.InstallableComponentPackage;
import com.velrator.e2studio.installer.nativeos.ProcessRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public class ExternalInstallRunner
{
    /**
     * Install root in OS-specific form; it replaces every ${installLoc} placeholder in the run
     * arguments.
     */
    private final String fInstallLocation;
    private ToolchainInstallManager fTcInstallManager;
	private ProcessRunner procRunner;

    public ExternalInstallRunner(IPath installRootLocation, ToolchainInstallManager tcInstallManager)
    {
        fInstallLocation = installRootLocation.toOSString();
        fTcInstallManager = tcInstallManager;
        // The service is looked up once, here; if none is registered, procRunner stays null and
        // runAsShellExec uses NativeOS instead.
        BundleContext bc = FrameworkUtil.getBundle(ExternalInstallRunner.class).getBundleContext();
        ServiceReference<ProcessRunner> sr = bc.getServiceReference(ProcessRunner.class);
        if(sr != null) procRunner = bc.getService(sr);
    }
    
    private IStatus runAsJavaProcess(InstallableComponentPackage installer, String cmd, String[] args)
    {
        IStatus toReturn = Status.CANCEL_STATUS;
        // Command line with the executable first, e.g. cmd "setup.exe" and args ["/S", "/D=C:\e2"]
        // give ["setup.exe", "/S", "/D=C:\e2"].
        String [] cmds = new String[args.length + 1];
        cmds[0] = cmd;
        for(int i = 0; i < args.length; i++)
        {
        	cmds[i + 1] = args[i];
        }
        ProcessBuilder builder = createProcessBuilder(cmds);
        // Merging stderr into stdout lets the single readStream call below capture both for the
        // error message.
        builder.redirectErrorStream(true);
        Process pro = runExternalInstall(builder);
        // Stays -1 when the process could not be started or the wait was interrupted, so the
        // message then reads "Error installing <name>: -1".
        int exitCode = -1;
        //Computing status from return code
        IExternalInstaller.InstallStatus status = IExternalInstaller.InstallStatus.Error; // default on error
        if (pro != null)
        {
            // exitValue does not throw here, because runExternalInstall has already waited for the
            // process to end.
            exitCode = pro.exitValue();
            status = installer.getStatusFromReturnCode(exitCode); 
        }
        if (status == IExternalInstaller.InstallStatus.Error)
        {
            //Error
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("Error installing ");
            messageBuilder.append(installer.getDisplayName());
            messageBuilder.append(": ");
            messageBuilder.append(Integer.toString(exitCode));
            // No output to read if the process could not be started
            String installerOutput = pro != null ? readStream(pro.getInputStream()) : null;
            if (installerOutput != null && (!installerOutput.isEmpty()))
            {
                messageBuilder.append("\n\t");
                messageBuilder.append(installerOutput);
            }
            toReturn = new Status(IStatus.ERROR, RIDEInstallPlugin.PLUGIN_ID, exitCode, messageBuilder.toString(), null);
        }
        else if (status == IExternalInstaller.InstallStatus.RequiresRestart)
        {
            // A restart request is reported the same way as success, with OK_STATUS.
            toReturn = Status.OK_STATUS;
        }
        else
        {
            //Success
            toReturn = Status.OK_STATUS;
        }
        return toReturn;
    }
    
    private IStatus runAsShellExec(InstallableComponentPackage installer, String cmd, String[] args)
    {
        IStatus toReturn = Status.CANCEL_STATUS;
        IExternalInstaller.InstallStatus status = IExternalInstaller.InstallStatus.Error; // default on error
        IStatus shellExecStatus;
 		// Only the service path receives the package's requireAdmin flag; the NativeOS fallback
 		// gets just the command and arguments.
 		if(procRunner != null) 
 		{
 			shellExecStatus = procRunner.runProcess(cmd, args, installer.requireAdmin());
 		} 
 		else 
 		{
 			shellExecStatus = NativeOS.shellExecuteRunProcess(cmd, args);
 		}
        
        // A failure to launch is returned at once with the launcher's message and code, without
        // consulting the package's exit-code mapping.
        if (!shellExecStatus.isOK())
        {
        	//Error
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("Error installing ");
            messageBuilder.append(installer.getDisplayName());
            messageBuilder.append(": ");
            messageBuilder.append(shellExecStatus.getMessage());
            return new Status(IStatus.ERROR, RIDEInstallPlugin.PLUGIN_ID, shellExecStatus.getCode(), messageBuilder.toString(), null);
        }
        // Once the launch succeeded, the status code is treated as the installer's exit code.
        int exitCode = shellExecStatus.getCode();
        status = installer.getStatusFromReturnCode(exitCode);
        if (status == IExternalInstaller.InstallStatus.Error)
        {
            //Error
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("Error installing ");
            messageBuilder.append(installer.getDisplayName());
            messageBuilder.append(": ");
            messageBuilder.append(Integer.toString(exitCode));
            toReturn = new Status(IStatus.ERROR, RIDEInstallPlugin.PLUGIN_ID, exitCode, messageBuilder.toString(), null);
        }
        else if (status == IExternalInstaller.InstallStatus.RequiresRestart)
        {
            toReturn = Status.OK_STATUS;
        }
        else
        {
            //Success
            toReturn = Status.OK_STATUS;
        }
        return toReturn;
    }
    
    /**
     * Resolves the command, substitutes the install location, runs the installer by the route
     * suited to the user's rights, and registers a toolchain on success; the result is the status
     * from runAsJavaProcess or runAsShellExec.
     */
    protected IStatus runExternalInstaller(String packageName, InstallableComponentPackage installer, boolean errorOnError)
    {
    	IStatus toReturn = Status.CANCEL_STATUS;
        String[] args = installer.getRunArgs();
        // Copying means the placeholder replacements below write into a new array, not the one
        // returned by getRunArgs.
        args = Arrays.copyOf(args,  args.length);
        //First update the command location
        String cmd = ""; //$NON-NLS-1$
        // A downloaded file's local location takes precedence over the package file path.
        if (installer.getDownloadInfo() != null)
        {
        	cmd = installer.getDownloadInfo().getLocalLoc();
        }
        else
        {
        	cmd = InstallerUtils.resolveLocalPath(installer.getPackageFile()).toOSString();
        }
        //Update installation location
        for (int i = 0; i < args.length; i++)
        {
            // Replaces every occurrence literally, e.g. "/D=${installLoc}\tools" with root "C:\e2"
            // becomes "/D=C:\e2\tools".
            args[i] = args[i].replace("${installLoc}", fInstallLocation); //$NON-NLS-1$
        }
        //Run process
        if (NativeOS.isUserAdmin())
        {
            toReturn = this.runAsJavaProcess(installer, cmd, args);
        }
        else
        {
            toReturn = this.runAsShellExec(installer, cmd, args);
        }
        
        //Register the toolchain if necessary
        if (toReturn.isOK() && installer.getToolchainInfo() != null)
        {
            fTcInstallManager.addToolchain(installer.getToolchainInfo());
        }
        return toReturn;
    }
    
    //===============================================
    // Convenience functions
    //===============================================
    /**
     * Create a ProcessBuilder from the command and arguments given.
     * @param args the command followed by its arguments
     * @return the configured ProcessBuilder
     */
    public ProcessBuilder createProcessBuilder(String[] args)
    {
        ProcessBuilder builder = new ProcessBuilder();
        List<String> commands = new ArrayList<String>(Arrays.asList(args));
        builder.command(commands);
        return builder;
    }
    /**
     * Start the process and wait for it to finish.
     * @param builder
     * @return the finished process, or null on error
     */
    protected Process runExternalInstall(ProcessBuilder builder)
    {
        try
        {
            // start throws IOException if the executable cannot be launched; waitFor blocks the
            // calling thread until the process exits.
            Process pro = builder.start();
            pro.waitFor();
            return pro;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            // Restores the interrupt flag that the caught exception cleared, so callers can still
            // see the interruption.
            Thread.currentThread().interrupt();
        }
        return null;
    }


    /**
     * Read in the the output stream and close it.
     * @param stream
     * @return the contents, or an empty string if there was an error
     */
    protected String readStream(InputStream stream)
    {
        InputStreamReader characterStream;
        BufferedReader streamReader;
        StringBuilder cmdOutput = new StringBuilder(200);
        try
        {
            characterStream = new InputStreamReader( stream );
            streamReader = new BufferedReader(characterStream);
            String line;
            // readLine drops line terminators, and each line gets '\n' back, so non-empty output
            // always ends with a newline.
            while( (line = streamReader.readLine()) != null )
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
            // The stream is closed whether reading succeeded or failed; errors from close are
            // ignored.
            if(stream!= null) 
            {
                try { stream.close(); } 
                catch (IOException ignored) {}
            }
        }
    }
}
