/*
 * Writes the configuration-scope org.eclipse.core.net node to a .prefs file under the install
 * description's data location, and later reads that file back and applies it. exportPreferences
 * creates the file and loadPreferences consumes it. Both do nothing when getProxyPrefsPath returns
 * null, and both print and swallow I/O and preference exceptions.
 */
package com.velrator.e2studio.installer.internal;

import com.codesourcery.installer.Installer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.eclipse.core.internal.preferences.PreferencesService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IExportedPreferences;
import org.eclipse.core.runtime.preferences.IPreferenceFilter;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Helper class for backing up and restoring current preferences for proxy settings
 */
public class NetworkPreferenceHelper
{
	//location and id of preferences being restored/backed up
	public static final String NETWORK_PREFS_ID = "org.eclipse.core.net";

	/**
	 * Uses Preferences API to save network preferences to a preference file
	 */
	public static void exportPreferences() 
	{
		// Configuration scope belongs to the installation as a whole rather than to one workspace.
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode(NetworkPreferenceHelper.NETWORK_PREFS_ID);

		IPreferencesService service = PreferencesService.getDefault();

		IPath savePath = getProxyPrefsPath();
		if (savePath != null)
		{
			// FileOutputStream does not create missing parent folders, so the .settings folder is
			// made first. The result is ignored, because an existing folder also returns false.
			makeDir(savePath);
			
			try(OutputStream strm = new FileOutputStream(savePath.toFile()))
			{
				// A null excludes list exports every key of the node.
				service.exportPreferences(prefs, strm, null);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses Preferences API to load the preference file containing
	 * backed up network preferences.
	 */
	public static void loadPreferences()
	{
		IPreferencesService service = PreferencesService.getDefault();
		
		IPath savePath = getProxyPrefsPath();
		// With no backup file there is nothing to restore, so the method returns without touching
		// preferences.
		if(savePath != null && savePath.toFile().exists())
		{
			try
			{
				try(InputStream strm = new FileInputStream(savePath.toFile()))
				{
					IExportedPreferences result = service.readPreferences(strm);
					// Applies only when the read tree has at least one child node; an empty tree
					// is left alone.
					if (result.childrenNames().length > 0)
						service.applyPreferences(result, 
								new IPreferenceFilter[] { new IPreferenceFilter() {
							
							@Override
							public String[] getScopes() 
							{
								return new String[] { ConfigurationScope.SCOPE };
							}
							
							@Override
							public Map getMapping(String scope)
							{
								return null;
							}
						}});
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}
			catch (BackingStoreException e)
			{
				e.printStackTrace();
			}			
		}
	}

	/**
	 * Creates the parent folder of path, e.g. .settings for .settings/org.eclipse.core.net.prefs.
	 * Returns true only when it had to create it and succeeded; false for null, an existing
	 * folder, or failure.
	 */
	private static boolean makeDir(IPath path)
	{
		if (path != null)
		{
			IPath dir = path.removeLastSegments(1);
			if (!dir.toFile().exists())
				return dir.toFile().mkdirs();
		}

		return false;
	}

	/**
	 * Returns the data location with .settings/org.eclipse.core.net.prefs appended, or null when
	 * there is no install description or it has no data location.
	 */
	private static IPath getProxyPrefsPath()
	{
		IPath toReturn = null;
		if (Installer.getDefault().getInstallManager().getInstallDescription() != null)
		{
			toReturn = Installer.getDefault().getInstallManager().getInstallDescription().getDataLocation();
		}
		
		if (toReturn != null)
		{
			toReturn = toReturn.addTrailingSeparator().append(".settings/org.eclipse.core.net.prefs");
		}
		return toReturn;
	}
}
