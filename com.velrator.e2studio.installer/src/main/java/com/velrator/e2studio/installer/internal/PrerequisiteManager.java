/*
 * Builds a list of Windows runtime prerequisites, records which are already present, and keeps the
 * caller's choice of which to install, all through one lazily created shared instance. load fills
 * the list only on non-test Windows builds and then sets loaded. getNotInstalledPrerequisites
 * filters that list. setToInstall stores the selection and tells E2InstallManager whether .NET
 * will be available, and getToInstall hands the selection back unless the skip option is set. Each
 * prerequisite type resolves its installer path, wraps it in an ExternalInstaller and probes the
 * system for isInstalled; when a probe throws, isInstalled stays false.
 */
package com.velrator.e2studio.installer.internal;

import com.codesourcery.installer.Installer;
import com.sun.jna.platform.win32.WinError;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

/**
 * This class is designed to determine what installers are necessary on the
 * system prior to installing E2 Studio, allow the user to install them in a
 * platform dependent manner and provide access to the prerequisites for UI
 * purposes.
 */
public class PrerequisiteManager {
	/**
	 * Read once, when the class initialises. Only the exact string "true" turns skipping on, so an
	 * absent option or any other value leaves it off; the flag affects nothing except
	 * getToInstall.
	 */
	private final static boolean SKIP_PREREQ = "true".equals(Installer.getDefault().getCommandLineOption("-e2.installer.skipPrerequisites"));
	
	private static PrerequisiteManager INSTANCE;
	
	/**
	 * Synchronized so that concurrent first calls create a single shared instance; the public
	 * constructor can still make separate instances.
	 */
	public static synchronized PrerequisiteManager getDefault() {
		if (INSTANCE == null)
			INSTANCE = new PrerequisiteManager();
		
		return INSTANCE;
	}
	
	/**
	 * Prerequisite whose installed state comes from a native package id lookup; providesDotNet is
	 * always false.
	 */
	private final static class GenericPrerequisite implements IPrerequisite { 
		private IExternalInstaller installer;
		private String name;
		private boolean isInstalled;
		private boolean isOptional;
		private String deselectedMessage;
		
		public GenericPrerequisite(String name, boolean isInstalled, boolean isOptional, String deselectedMessage, IExternalInstaller installer) {
			this.name = name;
			this.isInstalled = isInstalled;
			this.isOptional = isOptional;
			this.deselectedMessage = deselectedMessage;
			this.installer = installer;
		}
		
		/**
		 * Leaves installer null, isOptional false and deselectedMessage null.
		 */
		public GenericPrerequisite(String name, boolean isInstalled) {
			this(name, isInstalled, false, null, null);
		}
		
		public GenericPrerequisite(String name, boolean isInstalled, IExternalInstaller installer) {
			this(name, isInstalled, false, null, installer);
		}
		
		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isInstalled() {
			return isInstalled;
		}

		@Override
		public boolean isOptional() {
			return isOptional;
		}
		
		@Override
		public String getDeselectedMessage() {
			return deselectedMessage;
		}
		
		/**
		 * If the installer path does not resolve, the command becomes the empty string rather than
		 * null. With a null nativePackageId no check runs, so the prerequisite is reported as not
		 * installed. A throwing check is passed to logException and also leaves isInstalled false.
		 */
		protected static GenericPrerequisite create(String name, String nativePackageId, String installerCmd, String[] args, int[] restartCodes) {
			boolean isInstalled = false;
			IPath cmdPath = InstallerUtils.resolveLocalPath(installerCmd);
			String cmd = cmdPath != null ? cmdPath.toOSString() : "";
			IExternalInstaller installer = new ExternalInstaller(name, cmd, args, restartCodes);
			if (nativePackageId != null) {
				try {
					isInstalled = NativeOS.isNativePackageInstalled(nativePackageId);
				}
				catch (Exception ex) {
					RIDEInstallPlugin.logException("Error checking native package install status", ex);
				}
			}
		
			return new GenericPrerequisite(name, isInstalled, installer);
		}

		@Override
		public boolean providesDotNet() {
			return false;
		}

		@Override
		public IExternalInstaller getInstaller() {
			return installer;
		}
	}

	/**
	 * Always optional with a fixed deselection message; providesDotNet returns true, which
	 * setToInstall relies on to decide .NET availability.
	 */
	private final static class DotNetFrameworkPreqequisite implements IPrerequisite {
		private IExternalInstaller installer;
		private String name;
		private boolean isInstalled;
		private boolean isOptional;
		private String deselectedMessage;
		
		public DotNetFrameworkPreqequisite(String name, boolean isInstalled, IExternalInstaller installer) {
			this.name = name;
			this.isInstalled = isInstalled;
			this.isOptional = true;
			this.deselectedMessage = "If you do not install .Net Framework 4.0 some features (e.g Code Generation) cannot be installed";
			this.installer = installer;
		}
		
		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isInstalled() {
			return isInstalled;
		}

		@Override
		public boolean isOptional() {
			return isOptional;
		}
		
		@Override
		public String getDeselectedMessage() {
			return deselectedMessage;
		}
		
		protected static DotNetFrameworkPreqequisite create(String name, String installerCmd, String[] args, int[] restartCodes) {
			boolean isInstalled = false;
			IPath cmdPath = InstallerUtils.resolveLocalPath(installerCmd);
			String cmd = cmdPath != null ? cmdPath.toOSString() : "";
			IExternalInstaller installer = new ExternalInstaller(name, cmd, args, restartCodes);
		
			try {
				// Installed state comes from NativeOS.isDotNetInstalled alone; the name passed in
				// plays no part in the check.
				isInstalled = NativeOS.isDotNetInstalled();
			}
			catch (Exception ex) {
				RIDEInstallPlugin.logException("Error checking native package install status", ex);
			}
			return new DotNetFrameworkPreqequisite(name, isInstalled, installer);
		}

		@Override
		public boolean providesDotNet() {
			return true;
		}

		@Override
		public IExternalInstaller getInstaller() {
			return installer;
		}
	}
	
	/**
	 * Always required (isOptional false). Its installer is built with soft-fail codes as well as
	 * restart codes.
	 */
	private final static class ModernVCppRuntimePreqequisite implements IPrerequisite {
		private IExternalInstaller installer;
		private String name;
		private boolean isInstalled;
		private boolean isOptional;
		private String deselectedMessage;
		
		public ModernVCppRuntimePreqequisite(String name, boolean isInstalled, IExternalInstaller installer) {
			this.name = name;
			this.isInstalled = isInstalled;
			this.isOptional = false;
			this.deselectedMessage = "If you do not install .Net Framework 4.0 some features (e.g Code Generation) cannot be installed";
			this.installer = installer;
		}
		
		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isInstalled() {
			return isInstalled;
		}

		@Override
		public boolean isOptional() {
			return isOptional;
		}
		
		@Override
		public String getDeselectedMessage() {
			return deselectedMessage;
		}
		
		protected static ModernVCppRuntimePreqequisite create(String name, String vsVersion, String vcppVersion, boolean is64Bit, String installerCmd, String[] args, int[] restartCodes, int[] softFailCodes) {
			boolean isInstalled = false;
			IPath cmdPath = InstallerUtils.resolveLocalPath(installerCmd);
			String cmd = cmdPath != null ? cmdPath.toOSString() : "";
			IExternalInstaller installer = new ExternalInstaller(name, cmd, args, restartCodes, softFailCodes, true);
		
			try {
				Version installedVersion = NativeOS.getInstalledVisualCppVersion(vsVersion, is64Bit);
				if (installedVersion != null) {
					// Parses the required version, so "14.34.31931" becomes major 14, minor 34,
					// micro 31931.
					Version thisVersion = Version.parseVersion(vcppVersion);
					// Installed when the required version is less than or equal to the found one.
					// A found 14.36.0 compares above 14.34.31931 and counts as installed, while a
					// found 14.30.0 does not; a null found version leaves isInstalled false.
					isInstalled = thisVersion.compareTo(installedVersion) <= 0;
				}
			}
			catch (Exception ex) {
				RIDEInstallPlugin.logException("Error checking native package install status", ex);
			}
			
			return new ModernVCppRuntimePreqequisite(name, isInstalled, installer);
		}

		@Override
		public boolean providesDotNet() {
			return false;
		}

		@Override
		public IExternalInstaller getInstaller() {
			return installer;
		}
	}
	
	/**
	 * Filled by load in the order entries are added; that order is kept by
	 * getNotInstalledPrerequisites.
	 */
	private List<IPrerequisite> prerequisites;
	/**
	 * Stays null until setToInstall is called.
	 */
	private IPrerequisite[] toBeInstalled = null;
	private boolean loaded = false;
	
	public PrerequisiteManager() {
		prerequisites = new ArrayList<IPrerequisite>();
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Appends to the list without clearing it, so a second call adds duplicate entries. On test
	 * builds or outside Windows the list stays empty, but loaded still becomes true.
	 */
	public void load(IProgressMonitor monitor) {
		if (!E2InstallManager.IS_TEST_BUILD && Installer.isWindows()) {
			// Standard redistributable for VS 2010 apps
			prerequisites.add(GenericPrerequisite.create("Microsoft Visual C++ 2010 SP1 Runtime", "{F0C3E5D1-1ADE-321E-8167-68EF0DE699A5}", "./redist/vs_2010_vcredist_x86.exe", new String[] { "/passive", "/norestart" }, new int[] { WinError.ERROR_SUCCESS_REBOOT_REQUIRED }));	
			
			// Modern redistributable platform compatible
			prerequisites.add(ModernVCppRuntimePreqequisite.create("Microsoft Visual C++ 2015-2022 Runtime (x86)", "14.0", "14.34.31931", false, "./redist/vs_2022_vcredist_x86.exe", new String[] { "/install", "/passive", "/norestart" }, new int[] { WinError.ERROR_SUCCESS_REBOOT_REQUIRED }, new int[] { WinError.ERROR_PRODUCT_VERSION }));
			// Same version check as the x86 entry above, but with is64Bit true.
			prerequisites.add(ModernVCppRuntimePreqequisite.create("Microsoft Visual C++ 2015-2022 Runtime (x64)", "14.0", "14.34.31931", true, "./redist/vs_2022_vcredist_x64.exe", new String[] { "/install", "/passive", "/norestart" }, new int[] { WinError.ERROR_SUCCESS_REBOOT_REQUIRED }, new int[] { WinError.ERROR_PRODUCT_VERSION }));
			
			// This entry treats two exit codes as restart outcomes: reboot initiated and reboot
			// required.
			prerequisites.add(DotNetFrameworkPreqequisite.create("Microsoft .Net Framework 4.5", "./redist/NDP452-KB2901907-x86-x64-AllOS-ENU.exe", new String[] { "/passive", "/norestart" }, new int[] { WinError.ERROR_SUCCESS_REBOOT_INITIATED, WinError.ERROR_SUCCESS_REBOOT_REQUIRED }));
		}
		loaded = true;
	}

	/**
	 * Returns a new array on each call; it is empty when load has added nothing.
	 */
	public IPrerequisite[] getNotInstalledPrerequisites() {
		ArrayList<IPrerequisite> notInstalled = new ArrayList<IPrerequisite>();
		for (IPrerequisite prereq : prerequisites) {
			if (!prereq.isInstalled())
				notInstalled.add(prereq);
		}
		return notInstalled.toArray(new IPrerequisite[0]);
	}

	public IPrerequisite[] getToInstall() {
		// With the skip option set this always returns an empty array; otherwise it returns the
		// stored selection, which may be null.
		return !SKIP_PREREQ ? toBeInstalled : new IPrerequisite[0];
	}

	/**
	 * Stores the caller's array reference as given, and a null argument throws in the loop. .NET
	 * counts as available if any selected entry provides it or it is already installed. For
	 * example, on a machine without .NET, a selection lacking the .NET entry gives false.
	 * isDotNetInstalled is queried again here instead of reusing the value from load.
	 */
	public void setToInstall(IPrerequisite[] toInstall) {
		toBeInstalled = toInstall;
		boolean installingDotNet = false;
		for (IPrerequisite prereq : toInstall) {
			if (prereq.providesDotNet())
				installingDotNet = true;
		}
		E2InstallManager.getInstance().setDotNetAvailable(installingDotNet || NativeOS.isDotNetInstalled());
	}
}
