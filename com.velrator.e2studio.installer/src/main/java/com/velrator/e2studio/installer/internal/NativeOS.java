/*
 * Answers installer questions about the host machine through native Windows calls over JNA. Off
 * Windows these calls give false, null or portable answers instead. Package ids go through
 * NativePackageIdInfo.parse, whose type selects an MSI product query, an HKLM key check or a file
 * existence check. A static initializer binds the RMsi, RAdvapi32 and RUser32 instances once, and
 * leaves them null off Windows or when loading fails, so each method reading those fields checks
 * for null first. Admin status and user name are cached in public static fields after the first
 * lookup. Process launches and shutdown blocking run code on the SWT display thread through
 * syncExec to obtain a window handle.
 */
package com.velrator.e2studio.installer.internal;

import com.codesourcery.installer.Installer;
import com.velrator.e2studio.installer.nativeos.win32.NewDev;
import com.velrator.installer.jna.platform.win32.RAdvapi32;
import com.velrator.installer.jna.platform.win32.RMsi;
import com.velrator.installer.jna.platform.win32.RUser32;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.Msi;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.ShellAPI;
import com.sun.jna.platform.win32.ShellAPI.SHELLEXECUTEINFO;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinDef.BOOLByReference;
import com.sun.jna.platform.win32.WinDef.DWORD;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinNT.PSID;
import com.sun.jna.platform.win32.WinReg;
import com.sun.jna.platform.win32.WinReg.HKEYByReference;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.ptr.IntByReference;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

/**
 * Should contain all native functions
 */
@SuppressWarnings("restriction")
public final class NativeOS
{
	//structure for supporting different package id types
private enum NativePackageIdType
	{
		/**
		 * Marks an id with no leading $, which isNativePackageInstalled handles the same as
		 * WinMsi.
		 */
		Default,
		WinMsi,
		WinRegHklm,
		/**
		 * Covers an unrecognised $ prefix or a $ id without a colon; isNativePackageInstalled
		 * returns false for it.
		 */
		Invalid, 
		File
	}
	
/**
 * Pairs the parsed id kind with the remainder that the matching check consumes; the fields are set
 * only in the constructor.
 */
private static class NativePackageIdInfo
	{
		private NativePackageIdType type;
		private String value;
		
		private NativePackageIdInfo(NativePackageIdType type, String value)
		{
			this.type = type;
			this.value = value;
		}
		
		public NativePackageIdType getType()
		{
			return type;
		}
		
		public String getValue()
		{
			return value;
		}

		/**
		 * Matching is exact and case-sensitive and includes the $, so a prefix such as "$MSI" maps
		 * to Invalid.
		 */
		private static NativePackageIdType parseType(String typeString)
		{
			switch (typeString)
			{
			case "$msi":
				return NativePackageIdType.WinMsi;
			case "$winRegHklm":
				return NativePackageIdType.WinRegHklm;
			case "$file":
				return NativePackageIdType.File;
			default:
				return NativePackageIdType.Invalid;
			}
		}

		/**
		 * Splits only at the first colon, so the value may contain colons: "$file:C:/x.txt" gives
		 * File with "C:/x.txt". "$msi" alone gives Invalid with the whole id, and "{ABC}" gives
		 * Default unchanged. Needs a non-null id; isNativePackageInstalled filters null before
		 * calling.
		 */
		public static NativePackageIdInfo parse(String packageId)
		{
			if (packageId.startsWith("$"))
			{
				String[] splitId = packageId.split(":", 2);
				if (splitId.length == 2)
					return new NativePackageIdInfo(parseType(splitId[0]), splitId[1]);
				else
					return new NativePackageIdInfo(NativePackageIdType.Invalid, packageId);
			}
			return new NativePackageIdInfo(NativePackageIdType.Default, packageId);
		}
	}

	private static final boolean isWindows = Platform.getOS().equals(Platform.OS_WIN32);

	private static RMsi MSI_INSTANCE;
	private static RAdvapi32 ADVAPI32_INSTANCE;
	private static RUser32 USER32_INSTANCE;

	/**
	 * Reading each INSTANCE field loads its native library. If any load throws an Exception or
	 * UnsatisfiedLinkError, all three fields are nulled together, so a partial load never leaves
	 * some bound and others not.
	 */
	static
	{
		if (isWindows)
		{
			try
			{
				MSI_INSTANCE = RMsi.INSTANCE;
				ADVAPI32_INSTANCE = RAdvapi32.INSTANCE;
				USER32_INSTANCE = RUser32.INSTANCE;
			}
			catch (Exception | UnsatisfiedLinkError e)
			{
				MSI_INSTANCE = null;
				ADVAPI32_INSTANCE = null;
				USER32_INSTANCE = null;
			}
		}
		else
		{
			MSI_INSTANCE = null;
			ADVAPI32_INSTANCE = null;
			USER32_INSTANCE = null;
		}
	}

	private NativeOS()
	{
	}
	
	/**
	 * MSI and Default ids query MSI, and HKLM ids check a registry key, both only on Windows. File
	 * ids are checked on any OS. Null ids, Invalid ids and Windows-only kinds on other systems
	 * return false.
	 */
	public static boolean isNativePackageInstalled(String packageId)
	{
		if (packageId == null)
		{
			return false;
		}		
		
		NativePackageIdInfo info = NativePackageIdInfo.parse(packageId);
		if (isWindows && (info.getType() == NativePackageIdType.WinMsi || info.getType() == NativePackageIdType.Default))
			return isPackageInstalledWinMsi(info.getValue());
		else if (isWindows && info.getType() == NativePackageIdType.WinRegHklm)
			return isPackageInstalledWinRegHklm(info.getValue());
		else if(info.getType() == NativePackageIdType.File)
			return isPackageInstalledFile(info.getValue());

		return false;
	}

	/**
	 * A relative path is resolved against the install location, so "$file:bin/tool.exe" checks
	 * bin/tool.exe under it. Any exception while resolving or checking counts as not installed.
	 */
	private static boolean isPackageInstalledFile(String value) 
	{
		try
		{
			IPath filePath = Path.fromPortableString(value);
			if(!filePath.isAbsolute())
				filePath = Installer.getDefault().getInstallManager().getInstallLocation().append(filePath);
			
			return filePath.toFile().exists();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Only INSTALLSTATE_DEFAULT counts as installed; any other state MsiQueryProductState reports,
	 * such as advertised or absent, gives false.
	 */
	private static boolean isPackageInstalledWinMsi(String msiId)
	{
		if (!isWindows || MSI_INSTANCE == null)
			return false;
		try
		{
			if (MSI_INSTANCE.MsiQueryProductState(msiId) == Msi.INSTALLSTATE_DEFAULT)
			{
				return true;
			}
			return false;
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Only the key's existence under HKEY_LOCAL_MACHINE is tested, not any value in it; errors are
	 * logged and reported as false.
	 */
	public static boolean isPackageInstalledWinRegHklm(String key)
	{
		boolean keyExists = false;
		   if (Installer.isWindows())
			{
				
				try
				{
					keyExists = Advapi32Util.registryKeyExists(WinReg.HKEY_LOCAL_MACHINE, key);
								
				}
				catch (Exception ex)
				{
					RIDEInstallPlugin.logException("Error checking Registry key", ex);
				}
			}
			return keyExists;
	}
	//.net  checker
	private static final String DOT_NET_REG_PATH = "SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full";
	//c/c++ runtime checker
	private static final String VCPP_REG_PATH = "SOFTWARE\\WOW6432Node\\Microsoft\\VisualStudio\\vs-version\\VC\\Runtimes\\X86";
	/**
	 * The literal vs-version in both paths is replaced by getInstalledVisualCppVersion. The x86
	 * path goes through WOW6432Node, the 32-bit registry view on 64-bit Windows.
	 */
	private static final String VCPP_REG_PATH_X64 = "SOFTWARE\\Microsoft\\VisualStudio\\vs-version\\VC\\Runtimes\\X64";

	/**
	 * ProgramFiles(x86) is defined on 64-bit Windows even for a 32-bit process, so its presence
	 * marks a 64-bit OS; the method always returns false off Windows.
	 */
	private static boolean is64BitWindows() {
		boolean is64 = false;
		if (Installer.isWindows()) {
			is64 = System.getenv("ProgramFiles(x86)") != null;
		}
		return is64;
	}

	/**
	 * Corrects the arch a 32-bit JVM reports on 64-bit Windows: x86 plus ProgramFiles(x86) becomes
	 * x86_64, and any other arch is returned unchanged.
	 */
	public static String getTrueOSArch() {
		String arch = Platform.getOSArch();
		if (Platform.ARCH_X86.equals(arch) && is64BitWindows()) {
			arch = Platform.ARCH_X86_64;
		}
		return arch;
	}

	/**
	 * Only an Install value of exactly 1 counts. A missing key or value, or any read error, leaves
	 * false, and the opened key is closed even when the read throws.
	 */
	public static boolean isDotNetInstalled() {
		boolean isInstalled = false;
		if (Installer.isWindows()) {

			try {
				boolean keyExists = Advapi32Util.registryKeyExists(WinReg.HKEY_LOCAL_MACHINE, DOT_NET_REG_PATH);
				if (keyExists) {
					HKEYByReference dotNetKey = Advapi32Util.registryGetKey(WinReg.HKEY_LOCAL_MACHINE, DOT_NET_REG_PATH,
							WinNT.KEY_READ);
					if (dotNetKey != null) {
						try {
							int installed = Advapi32Util.registryGetIntValue(dotNetKey.getValue(), "Install");
							isInstalled = (installed == 1);
						} finally {
							Advapi32Util.registryCloseKey(dotNetKey.getValue());
						}
					}
				}
			} catch (Exception ex) {
				RIDEInstallPlugin.logException("Error checking .NET Version", ex);
			}
		}
		return isInstalled;
	}

	/**
	 * vsVersion "14.0" with is64Bit gives ...\VisualStudio\14.0\VC\Runtimes\X64. Every "v" is
	 * stripped before parsing, so "v14.36.32532.00" parses as 14.36.32532 with qualifier 00. The
	 * method returns null off Windows, when the key is absent, or on any read or parse exception.
	 */
	public static Version getInstalledVisualCppVersion(String vsVersion, boolean is64Bit) {
		Version installedVersion = null;
		if (Installer.isWindows()) {
			try {
				String vsKeyPath = is64Bit ? VCPP_REG_PATH_X64 : VCPP_REG_PATH;
				vsKeyPath = vsKeyPath.replace("vs-version", vsVersion);
				boolean keyExists = Advapi32Util.registryKeyExists(WinReg.HKEY_LOCAL_MACHINE, vsKeyPath);
				if (keyExists) {
					HKEYByReference vcppKey = Advapi32Util.registryGetKey(WinReg.HKEY_LOCAL_MACHINE, vsKeyPath,
							WinNT.KEY_READ);
					if (vcppKey != null) {
						try {
							String version = Advapi32Util.registryGetStringValue(vcppKey.getValue(), "Version");
							if(version != null)
								installedVersion = Version.parseVersion(version.replaceAll("v", ""));
						} finally {
							Advapi32Util.registryCloseKey(vcppKey.getValue());
						}
					}
				}
			} catch (Exception ex) {
				RIDEInstallPlugin.logException("Error checking .NET Version", ex);
			}
		}
		return installedVersion;
	}
	
	/**
	 * InitiateSystemShutdown is called on the local machine with no message and a zero timeout,
	 * forcing no apps closed and rebooting afterwards. The result only says whether Windows
	 * accepted the request; it is false when RAdvapi32 did not load.
	 */
	public static boolean restartMachine()
	{
		boolean sucess = false;
		if(Installer.isWindows() && ADVAPI32_INSTANCE != null) {
			try
			{
				sucess = ADVAPI32_INSTANCE.InitiateSystemShutdown(null, null, 0, false, true);
			}
			catch (Exception ex)
			{
				RIDEInstallPlugin.logException("Error restarting machine", ex);
			}
		}
		
		return sucess;
	}
	
	/**
	 * Registers reason as the text Windows shows while this installer blocks shutdown, attached to
	 * the active shell's native window. With no active shell the handle lookup throws, which is
	 * logged, and false is returned.
	 */
	public static boolean startBlockingShutdown(String reason) {
		AtomicBoolean sucess = new AtomicBoolean(false);
		if (Installer.isWindows() && USER32_INSTANCE != null) {
			// SWT widgets must be read on the display thread. The AtomicBoolean carries the result
			// out because the anonymous Runnable can only capture effectively final locals.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					try {
						HWND windowHandle = new HWND(
								new Pointer(Display.getDefault().getActiveShell().handle));
						sucess.set(USER32_INSTANCE.ShutdownBlockReasonCreate(windowHandle,
								reason));
					} catch (Exception ex) {
						RIDEInstallPlugin.logException("Error blocking shutdown", ex);
					}
				}
			});
		}
		return sucess.get();
		}

	/**
	 * Removes the block reason from whichever shell is active at this moment, so that shell has to
	 * be the one used by startBlockingShutdown.
	 */
	public static boolean stopBlockingShutdown() {
		AtomicBoolean sucess = new AtomicBoolean(false);
		if (Installer.isWindows() && USER32_INSTANCE != null) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					try {
						HWND windowHandle = new HWND(
								new Pointer(Display.getDefault().getActiveShell().handle));
						sucess.set(USER32_INSTANCE.ShutdownBlockReasonDestroy(windowHandle));
					} catch (Exception ex) {
						RIDEInstallPlugin.logException("Error unblocking shutdown", ex);
					}
				}
			});
		}
		return sucess.get();
	}
	
	/**
	 * Cache for isUserAdmin, where null means not yet computed; the field is public and mutable,
	 * so other code can preset or reset it.
	 */
	public static Boolean fIsUserAdmin = null;
/**
 * Builds the built-in Administrators SID, then calls CheckTokenMembership with a null token, which
 * tests the calling thread's token. If either call fails or the OS is not Windows, false is
 * cached, so the check runs at most once per session.
 */
public static boolean isUserAdmin()
	{
		if (fIsUserAdmin != null)
			return fIsUserAdmin;
		
		if (isWindows)
		{
			//check membership of the current token in the built-in administrators group
			final int maxAdminSid = WinNT.SECURITY_MAX_SID_SIZE;
			
			PSID sid = new PSID(maxAdminSid);
		    IntByReference cbSid = new IntByReference();
		    // cbSid is in and out: it gives CreateWellKnownSid the buffer size and receives the
		    // size actually written.
		    cbSid.setValue(maxAdminSid);
		    boolean gotAdminSid = Advapi32.INSTANCE.CreateWellKnownSid(WinNT.WELL_KNOWN_SID_TYPE.WinBuiltinAdministratorsSid, null, sid, cbSid);
		    if(gotAdminSid)
		    {
		    	BOOLByReference result = new BOOLByReference();
		    	if (RAdvapi32.INSTANCE.CheckTokenMembership(null, sid, result))
		    	{
		    		fIsUserAdmin = result.getValue().booleanValue();
		    		return fIsUserAdmin;
		    	}
		    }
		}
		
		fIsUserAdmin = false; //if unknown, just assume we don't have admin
		return fIsUserAdmin;
	}
	
	/**
	 * Cache for getUserName: on Windows it is filled from Advapi32Util.getUserName, elsewhere from
	 * the user.name property, defaulting to "unknown".
	 */
	public static String fUsername = null;
	public static String getUserName()
	{
		if (fUsername != null)
			return fUsername;
		
		if (isWindows)
		{
			fUsername = Advapi32Util.getUserName();
		}
		else
		{
			fUsername = System.getProperty("user.name", "unknown");
		}
		
		return fUsername;
	}
	
	/**
	 * Wraps each non-blank parameter in double quotes unless it already starts or ends with one,
	 * then joins with spaces and strips the trailing space. {"/add-driver", "C:\d\*.inf"} becomes
	 * "/add-driver" "C:\d\*.inf"; a blank parameter leaves only a space.
	 */
	private static String getParamsString(String[] params) {
		StringBuilder builder = new StringBuilder();
		
		for(final String param : params) {
			if(!param.isBlank() && !param.startsWith("\""))
				builder.append('"');
			builder.append(param);
			if(!param.isBlank() && !param.endsWith("\""))
				builder.append('"');
			
			builder.append(' ');
		}
		
		return builder.toString().strip();
	}
	
	
	
	/**
	 * ShellExecuteEx allows the runas verb, which triggers an elevation prompt. The calling thread
	 * then blocks until the process exits, and the exit code goes into an OK-severity Status
	 * whatever its value. A failed launch yields an ERROR status with the Win32 error code and its
	 * message.
	 */
	public static IStatus shellExecuteRunProcess(String executablePath, String[] params, boolean forceAdmin) {
		Kernel32 kernel32 = Kernel32.INSTANCE;
	
		IntByReference exitCode = new IntByReference();
		HWND windowHandle = new HWND();
		
		// The display's first shell parents the launched window; at least one shell must be open.
		Display.getDefault().syncExec(() -> {
			Shell[] shells = Display.getCurrent().getShells();
			Shell shell = shells[0];				
			windowHandle.setPointer(new Pointer(shell.handle));
		});
				
		SHELLEXECUTEINFO info = new SHELLEXECUTEINFO();
		info.hwnd = windowHandle;
		info.lpVerb = forceAdmin ? "runas" : "open";
		// Without this flag hProcess stays empty and there is nothing to wait on or read an exit
		// code from.
		info.fMask = Shell32.SEE_MASK_NOCLOSEPROCESS;
		info.lpFile = executablePath;
		info.lpParameters = getParamsString(params);
		info.nShow = WinUser.SW_SHOW;
		// Copies the Java fields into native memory before the call; read() afterwards brings
		// hProcess back.
		info.write();
		
		if (Shell32.INSTANCE.ShellExecuteEx(info)) {
			info.read();
			// The wait has no timeout; if this runs on the display thread, the UI stops responding
			// until the child exits.
			kernel32.WaitForSingleObject(info.hProcess, WinBase.INFINITE);
			
			kernel32.GetExitCodeProcess(info.hProcess, exitCode);
			
			kernel32.CloseHandle(info.hProcess);
			
			return new Status(IStatus.OK, "unknown", exitCode.getValue(), "OK", null);
		}
		else {
			int lastError = kernel32.GetLastError();
			return new Status(IStatus.ERROR, "unknown", lastError, Kernel32Util.formatMessageFromLastErrorCode(lastError), null);
		}
	}
	
	public static IStatus shellExecuteRunProcess(String executablePath, String[] params) {
		return shellExecuteRunProcess(executablePath, params, false);
	}
	
	/**
	 * Runs pnputil elevated to add and install every .inf under basePath and its subfolders, e.g.
	 * "/add-driver" "C:\drv\*.inf" "/subdirs" "/install". The Status code is pnputil's exit code.
	 */
	public static IStatus installWindowsDrivers(String basePath) {
		return shellExecuteRunProcess("pnputil", new String[] { "/add-driver", basePath + "\\*.inf", "/subdirs", "/install" }, true);
	}
	
	/**
	 * Installs one .inf in-process through NewDev.INSTANCE.DiInstallDriver, with no parent window
	 * and flags 0. Unlike installWindowsDrivers, it requests no elevation of its own.
	 */
	public static IStatus installWindowsDriver(String infPath) {
		BOOLByReference needsRestart = new BOOLByReference();
		
		if(NewDev.INSTANCE.DiInstallDriver(null, infPath, new DWORD(0), needsRestart))
			return Status.OK_STATUS;
		else {
			int lastError = Kernel32.INSTANCE.GetLastError();
			return new Status(IStatus.ERROR, "unknown", lastError, Kernel32Util.formatMessageFromLastErrorCode(lastError), null);
		}
	}
}
