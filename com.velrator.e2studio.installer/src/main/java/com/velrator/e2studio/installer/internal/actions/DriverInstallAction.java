package com.velrator.e2studio.installer.internal.actions;

import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstallProduct;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.actions.AbstractInstallAction;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.InstallerUtils;
import com.velrator.e2studio.installer.internal.NativeOS;
import com.velrator.e2studio.installer.nativeos.ProcessRunner;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * An action to install any required drivers for a supported platform.
 */
public class DriverInstallAction extends AbstractInstallAction {
	/**
	 * The progress weight of this action
	 */
	private static final int PROGRESS_WEIGHT = 5;
	/**
	 * The relative path to the drivers in the package
	 */
	private static final String PATH_BASE        = "./drivers/"; //$NON-NLS-1$
	/**
	 * The driver folder suffix on a 64-bit host
	 */
	private static final String PATH_SUFFIX_64   = ""; //$NON-NLS-1$
	/**
	 * The path to the drivers in 64-bit host
	 */
	private static final String PATH_64          = PATH_BASE + PATH_SUFFIX_64;
	/**
	 * The ID of the action
	 */
	public static final String  ID               = "com.velrator.e2studio.installer.DriverInstallAction"; //$NON-NLS-1$
	/**
	 * The ID of the install property that enables/disables driver installation
	 */
	public static final String PROPERTY_DRIVER_INSTALL = "velrator.skipDriverInstall"; //$NON-NLS-1$
	
	/**
	 * Stays null when no ProcessRunner service is registered at construction time. Non-admin
	 * installs then skip each INF with a warning.
	 */
	private ProcessRunner procRunner;
	
	/**
	 * Constructor
	 */
	public DriverInstallAction() {
		super(ID);
		
		// The service is looked up once, here. A ProcessRunner registered after this action is
		// created is not used.
		BundleContext bc = FrameworkUtil.getBundle(DriverInstallAction.class).getBundleContext();
		ServiceReference<ProcessRunner> sr = bc.getServiceReference(ProcessRunner.class);
		if(sr != null) {
			procRunner = bc.getService(sr);
		}
	}
	
	@Override
	public boolean isSupported(String platform, String arch) {
		// Drivers are only installed on Windows hosts, whatever the architecture.
		return isWindows(platform);
	}

	@Override
	public int getProgressWeight() {
		return PROGRESS_WEIGHT;
	}

	/**
	 * @return true if the user has elected to skip driver installation
	 */
	private boolean skipDriverInstall() {
		// A true value of this property skips driver installation, despite the constant's name.
		return Installer.getDefault().getInstallManager().getInstallData().getBooleanProperty(PROPERTY_DRIVER_INSTALL);
	}
	
	/**
	 * Get the INF files from the specified directory
	 * 
	 * @param dir the directory to search
	 * @return an empty array if there are none
	 */
	private File[] gatherInfFiles(final File dir) {
		// Only plain files whose names end in ".inf" are returned. The match is case-sensitive, so
		// "X.INF" is not picked up.
		return dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory())
					return false;
				if (!pathname.exists())
					return false;
				
				return pathname.getName().endsWith(".inf"); //$NON-NLS-1$
			}
		});
	}
	
	@Override
	public void run(IProvisioningAgent agent, IInstallProduct product, IInstallMode mode, IProgressMonitor monitor) throws CoreException {
		// Other modes, or the skip property, leave the monitor untouched and do nothing.
		if (mode.isInstall() && !skipDriverInstall()) {
			SubMonitor mon = SubMonitor.convert(monitor);
			mon.beginTask(E2InstallMessages.DriverInstallAction_JobName, PROGRESS_WEIGHT);			
			Installer.log(IStatus.INFO, "Beginning driver install..."); //$NON-NLS-1$
			try {
				IPath basePath = null;
				// basePath stays null on any host that is not x86_64, which makes the action fail
				// below.
				if (Platform.ARCH_X86_64.equals(NativeOS.getTrueOSArch()))
					basePath = InstallerUtils.resolveLocalPath(PATH_64);
					
				if (basePath != null) {
					File driverBase = basePath.toFile();
					// driver folders are sub-directories containing at least one INF file
					File[] canditates = driverBase.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							if (!pathname.isDirectory())
								return false;
							if (!pathname.exists())
								return false;
							
							boolean contansInf = false;
							for (File subfile : pathname.listFiles()) {
								if (subfile.getName().endsWith(".inf")) { //$NON-NLS-1$
									contansInf = true;
									break;
								}
							}

							return contansInf;
						}
					});
					
					// The whole PROGRESS_WEIGHT is split across the driver folders, one tick each.
					// For example, 2 folders give 2.5 units per folder. With no folders the full
					// weight is used up at once.
					if (canditates.length > 0) {
						SubMonitor installMon = mon.newChild(PROGRESS_WEIGHT);
						installMon.setWorkRemaining(canditates.length);
						for (File driverDir : canditates) {
							installMon.subTask(NLS.bind(E2InstallMessages.DriverInstallAction_InstallingStatus, driverDir.getName().replace('_', ' ')));
							Installer.log(IStatus.INFO, MessageFormat.format("Installing driver {0}...", driverDir.getName())); //$NON-NLS-1$
							for(File inf : gatherInfFiles(driverDir)) {
								// An admin process installs the INF directly. Otherwise the
								// install is delegated to the ProcessRunner service, if one was
								// found.
								if(NativeOS.isUserAdmin()) {
									NativeOS.installWindowsDriver(inf.getAbsolutePath());
								} else if(procRunner != null) {
									procRunner.installWindowsDriver(inf.getAbsolutePath());
								} else {
									Installer.log(IStatus.WARNING, MessageFormat.format("Failed to install driver {0}", driverDir.getName())); //$NON-NLS-1$
								}
							}
							Installer.log(IStatus.INFO, MessageFormat.format("Installed driver {0}", driverDir.getName())); //$NON-NLS-1$
							installMon.worked(1);
						}
						installMon.done();
					} else {
						mon.worked(PROGRESS_WEIGHT);
					}
				} else {
					Installer.fail(E2InstallMessages.DriverInstallAction_InstallFailed);
				}
			} finally {
				// This runs even when the install fails, so the completion log and mon.done()
				// always happen once the task has begun.
				Installer.log(IStatus.INFO, "Finished driver installation"); //$NON-NLS-1$
				mon.done();
			}
		}
	}
}
