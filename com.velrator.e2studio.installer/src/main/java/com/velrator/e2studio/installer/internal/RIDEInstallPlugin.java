package com.velrator.e2studio.installer.internal;

import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.InstallMessages;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;

public class RIDEInstallPlugin {
	public final static String PLUGIN_ID = "none";
	
	public static void logException(String message, Exception ex) {
	}
	
	/**
	 * Returns an absolute local path, or null when the file is not found or the URI is malformed.
	 */
	public static IPath resolveLocalPath(String path) {
		try {
			URI uri = resolveFile(path);
			if (uri == null) {
				return null;
			}
			Path localPath = Paths.get(uri);
			localPath = localPath.toAbsolutePath();
			return new org.eclipse.core.runtime.Path(localPath.toString());
		}
		catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}
	/** 
	 * Locates the given file in the installer directory if it exists.
	 * The search is locale sensitive.
	 * The site argument, if not null, is considered first
	 */
	public static URI resolveFile(String site, String filename) throws URISyntaxException {
		URI propsURI;
		// When site is non-null, filename is never used. With -install.desc set, every lookup
		// therefore resolves to that description.
		if (site == null)
			site = filename;
		
		propsURI = URIUtil.fromString(site);
		// Absolute URIs are returned without checking that they exist.
		if (!propsURI.isAbsolute()) {
			File installerDescription;
	
			String installerInstallArea = System.getProperty("osgi.install.area");
		
			// Relative names need the install area. Without it this throws an unchecked exception
			// instead of returning null.
			if (installerInstallArea == null)
				throw new IllegalStateException(InstallMessages.Error_NoInstallArea);
		
			String locale = Platform.getNL();
			
			// The locale folder is tried first, then the install area itself. For locale "ja_JP"
			// and "redist/a.exe" that means <area>/ja_JP/redist/a.exe, then <area>/redist/a.exe.
			// The result is null if neither exists.
			propsURI = URIUtil.append(URIUtil.fromString(installerInstallArea), locale);
			propsURI = URIUtil.append(propsURI, site);
			installerDescription = URIUtil.toFile(propsURI);
			if (!installerDescription.exists()) {
				propsURI = URIUtil.append(URIUtil.fromString(installerInstallArea), site);
				installerDescription = URIUtil.toFile(propsURI);
				if (!installerDescription.exists())
					propsURI = null;
			}
		}
			
		return propsURI;
	}
	
	/** 
	 * Locates the given file in the installer directory if it exists,
	 * preferring an external install description given on the command line.
	 */
	public static URI resolveFile(String fileName) throws URISyntaxException {
		// Look for an external description file.
		String site = Installer.getDefault().getCommandLineOption("-install.desc");
		return resolveFile(site, fileName);
	}

	/** 
	 * Build the default information for filtering entries.  Clients
	 * should add to this map to filter on other criterion
	 */
	public static Map<String,String> getBaseFilterMap() {
		// Keys are "nl", "os" and "arch". arch comes from NativeOS.getTrueOSArch, not from
		// Platform.
		Map<String, String> baseMap = new HashMap<String,String>();
		
		baseMap.put("nl", Platform.getNL());
		baseMap.put("os", Platform.getOS());
		baseMap.put("arch", NativeOS.getTrueOSArch());
		return baseMap;
	}
}
