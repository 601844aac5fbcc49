package com.velrator.e2studio.installer.internal;

import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.IInstallManager;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.ConsoleInstallOperation;
import com.codesourcery.internal.installer.InstallMessages;
import com.codesourcery.internal.installer.InstallMode;
import com.codesourcery.internal.installer.InstallOperation;
import com.codesourcery.internal.installer.ShutdownHandler;
import com.codesourcery.internal.installer.SilentInstallOperation;
import com.codesourcery.internal.installer.ui.GUIInstallOperation;
import com.velrator.e2studio.installer.nativeos.ProcessRunner;
import com.sun.jna.platform.win32.KnownFolders;
import com.sun.jna.platform.win32.Shell32Util;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Application entry point: picks the silent or GUI operation, adjusts the install root for single
 * user mode, runs the operation and maps silent failures to exit code -1.
 */
public class InstallApplication implements IApplication {

	/**
	 * Instructs the installer to run in "single user" mode instead of "all users" mode.
	 * If the installer is not running with Administrator permissions, it runs in "single user" mode anyway.
	 * With Administrator permissions, it can be forced into "single user" mode by setting this option.
	 */
	public static final String COMMAND_LINE_SINGLE_USER = "-install.singleuser"; //$NON-NLS-1$

	
	/**
	 * Creates and initializes the install operation to execute.
	 * @return The install operation to execute or <code>null</code> if an error occurs
	 */
	private InstallOperation createInstallOperation()
	{
		InstallOperation operation = null;
		Installer installer = Installer.getDefault();
		IInstallManager installManager = installer.getInstallManager();
		// The cast requires the install manager to return the InstallMode implementation.
		InstallMode mode = (InstallMode)installManager.getInstallMode();

		// Check if the installer is to run in command line mode
		if ( Installer.getDefault().hasCommandLineOption( "-install.silent" ) ) //$NON-NLS-1$
		{
			mode.setRunMode( IInstallMode.InstallerRunMode.SILENT );
			operation = createSilentInstallOperation();
		}		
		else
		{
			mode.setRunMode( IInstallMode.InstallerRunMode.GUI );
			operation = createGuiInstallOperation();
		}
		
		// The status file path is applied in both silent and GUI mode.
		if ( Installer.getDefault().hasCommandLineOption( "-install.status" ) ) //$NON-NLS-1$
			operation.setStatusFile( new Path( Installer.getDefault().getCommandLineOption( "-install.status" ) ) ); //$NON-NLS-1$

		return operation;
	}
	
	/**
	 * Creates and initializes the console install operation.
	 * @return The console install operation
	 */
	private InstallOperation createConsoleInstallOperation()
	{
		ConsoleInstallOperation consoleOperation = new ConsoleInstallOperation();
		// Initialize operation from the command line arguments
		String consoleArg = Installer.getDefault().getCommandLineOption( "-install.console" ); //$NON-NLS-1$
		if ( consoleArg != null )
			consoleOperation.setMaxLines( Integer.parseInt( consoleArg ) );
		return consoleOperation;	
	}
	
	/**
	 * Creates and initializes the silent install operation.
	 * @return The silent install operation
	 */
	private InstallOperation createSilentInstallOperation()
	{
		return new E2SilentInstallOperation();
	}
	
	/**
	 * Creates and initializes the GUI install operation.
	 * @return The GUI install operation or <code>null</code> if an error occurs
	 */
	private InstallOperation createGuiInstallOperation()
	{
		GUIInstallOperation guiInstallOperation = null;
		// Reuses the current thread's display; if creating one throws, the failure is logged and
		// null is returned, which start() reports as exit code -1.
		Display display = Display.getCurrent();
		if ( display == null )
		{
			try
			{
				display = new Display();
			}
			catch ( Throwable throwable )
			{
				Installer.log( throwable );
			}
		}

		if ( display != null )
			guiInstallOperation = new E2GUIInstallOperation();

		return guiInstallOperation;
	}
	
	/**
	 * Returns <code>true</code> if the installer is running in single user mode and <code>false</code> otherwise.
	 * See {@link #COMMAND_LINE_SINGLE_USER} for a description of single user mode.
	 * @return <code>true</code> if the installer is running in single user mode and <code>false</code> otherwise
	 */
	private boolean isSingleUserMode()
	{
		// If not running with Administrator or root privileges, then must run in single user mode
		// or if running in single user mode was specifically requested, force single user mode.
		if ( !NativeOS.isUserAdmin() || Installer.getDefault().hasCommandLineOption( COMMAND_LINE_SINGLE_USER ) )
			return true;
		return false;
	}
	
	/**
	 * Sets up the properties of the install description as needed.
	 */
	private void setupProperties()
	{
		// Any failure here is only logged, and the install continues with the description as it
		// was.
		try
		{
			IInstallManager installManager = Installer.getDefault().getInstallManager();
			IInstallDescription installDesc = installManager.getInstallDescription();
			
			// If installing in single user mode on Windows, change the default install location to a
			// user specific drive, if applicable
			if ( installDesc != null && Installer.isWindows() && isSingleUserMode() )
			{
				IPath installRoot = installDesc.getRootLocation();
				// Example: root C:\Program Files\Foo, SystemDrive C: and local app data
				// C:\Users\<user>\AppData\Local give
				// C:\Users\<user>\AppData\Local\Programs\Program Files\Foo.
				IPath systemDrivePath = Path.fromOSString( System.getenv( "SystemDrive" ) );//$NON-NLS-1$
				IPath newBase = new Path( Shell32Util.getKnownFolderPath( KnownFolders.FOLDERID_LocalAppData ) ).addTrailingSeparator().append("Programs");
				
				// Roots off the system drive, or already under the per-user Programs folder, are
				// left as they are, so the path is never nested twice.
				if ( systemDrivePath.isPrefixOf( installRoot ) && !newBase.isPrefixOf( installRoot ) )
				{
					installRoot = newBase.addTrailingSeparator().append( installRoot.makeRelativeTo( systemDrivePath) );
				}
				installDesc.setRootLocation( installRoot );
			}
			
			// Applied last, so defaultInstallLoc overrides the single-user relocation as well.
			String overrideLoc = installManager.getInstallData().getProperty( "defaultInstallLoc" );
			if(overrideLoc != null && !overrideLoc.isBlank()) {
				installDesc.setRootLocation(Path.fromOSString(overrideLoc));
			}
		}
		catch ( Exception e )
		{
			Installer.log( e );
		}
	}
	
	/**
	 * Starts the install application execution and returns the application exit code.
	 * 
	 * This method will create the appropriate install operation to perform the install
	 * and will then perform that operation.
	 * 
	 * @param appContext The application context created by the executing application
	 * @return The application exit code
	 */
	public Object start(IApplicationContext appContext) 
	{
		// Properties are set before the operation is created so it sees the adjusted root
		// location.
		setupProperties();
		// Check to see if the installer should be run only once
		boolean runOnce = Installer.getDefault().hasCommandLineOption( "-install.once" ); //$NON-NLS-1$
		// With -install.once the installer's own directory is scheduled for removal at shutdown.
		if ( runOnce )
		{
			try
			{	
				// Add the installer directory to the set of items to delete
				File selfDirectory = Installer.getDefault().getInstallFile( "" ); //$NON-NLS-1$
				ShutdownHandler.getDefault().addDirectoryToRemove( selfDirectory.getAbsolutePath(), false );
			}
			catch ( Exception e )
			{
				Installer.log( e );
			}	
		}
		
		// Print help for the installer if requested
		if ( Installer.getDefault().hasCommandLineOption( "-help" ) ) //$NON-NLS-1$
		{
			printUsage();
			try
			{
				// Give the output time to flush
				Thread.sleep( 1000 );
			}
			catch ( InterruptedException e )
			{
			}
			// Help exits before the splash screen is marked running and before any operation is
			// created.
			return IApplication.EXIT_OK;
		}
		
		// Signal that the application is running so that the splash screen is not automatically closed
		appContext.applicationRunning();

		// If the user is not admin, then treat the installation as a singles user installation.
		// Otherwise, all use the command line option to decide
		Installer.getDefault().getInstallPlatform().setUseAllUsers( !isSingleUserMode() );
		
		// Initialize any proxy support
		initializeProxySupport();
		
		// Create the install operation to perform
		InstallOperation installOperation = createInstallOperation();
		if ( installOperation == null )
		{
			Installer.logError( InstallMessages.Error_InstallOperation );
			return -1;
		}
		
		// Look up the process runner service, if available
		ProcessRunner procRunner = null;
		BundleContext bc = FrameworkUtil.getBundle(InstallApplication.class).getBundleContext();
		ServiceReference<ProcessRunner> sr = bc.getServiceReference(ProcessRunner.class);
		// Without the service procRunner stays null and no shutdown is attempted after the run.
		if(sr != null) {
			procRunner = bc.getService(sr);
		}

		installOperation.run();
		
		if(procRunner != null) {
			// Shut down the process runner
			procRunner.shutdown();
		}
		
		// Return an error exit code if the silent install fails
		if ( installOperation instanceof SilentInstallOperation )
		{
			// Only silent operations turn an ERROR status into -1; the GUI path always returns
			// EXIT_OK.
			IStatus status = installOperation.getStatus();
			if ( status != null && status.getSeverity() == IStatus.ERROR )
				return -1;
		}
		return IApplication.EXIT_OK;
	}
	
	/**
	 * Loads the network preferences unless the installer runs from read-only media.
	 */
	protected void initializeProxySupport()
	{
		// Proxy preferences are skipped when the readOnlyMedia system property is "true"; a
		// failure while loading them is ignored.
		if ( !"true".equals( System.getProperty( "readOnlyMedia", "false" ) ) )
		{
			try
			{
				NetworkPreferenceHelper.loadPreferences();
			}
			catch ( Exception e )
			{
			}
		}
	}
	
	public void stop()
	{
	}
	
	// Command line help
	
	/**
	 * Prints usage information about the setup programs command line options.
	 */
	private void printUsage()
	{ 
		System.out.println( InstallMessages.Help_Usage );

		printHelp( "-help", InstallMessages.Help_Help );//$NON-NLS-1$
		printHelp( "-install.location=\"<location>\"", InstallMessages.Help_InstallLocation );//$NON-NLS-1$
		printHelp( "-install.desc=\"<install.properties>\"", InstallMessages.Help_InstallDescription );//$NON-NLS-1$
		printHelp( "-install.manifest=\"<install.manifest>\"", InstallMessages.Help_InstallManifest );//$NON-NLS-1$
		printHelp( "-nosplash", InstallMessages.Help_NoSplash );//$NON-NLS-1$
		printHelp( "-install.once", InstallMessages.Help_InstallOnce );//$NON-NLS-1$
		printHelp( "-install.D<property>=\"<value>\"" , InstallMessages.Help_Property );//$NON-NLS-1$
		printHelp( "-install.status=\"<status file path>\"" , InstallMessages.Help_Status );//$NON-NLS-1$
	}
	
	/**
	 * Prints the description of a single command line option.
	 * @param command The command line option
	 * @param description The description of that option.
	 */
	private void printHelp( String command, String description )
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( command );
		// Pads the option to column 40; options of 40 or more characters get no padding and run
		// straight into the description.
		for ( int i = 0; i < 40 - command.length(); ++i )
			buffer.append( ' ' );
		buffer.append( description );
		System.out.println( buffer.toString() );
	}

}
