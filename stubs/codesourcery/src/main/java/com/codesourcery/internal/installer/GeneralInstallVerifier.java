// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.GeneralInstallVerifier), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.codesourcery.installer.IInstallVerifier;
import com.codesourcery.installer.Installer;

/**
 * Checks any install location: a full path, not a file, writable; a folder that holds files but no
 * installed product gives a warning.
 */
public class GeneralInstallVerifier implements IInstallVerifier {
	@Override
	public IStatus verifyInstallLocation(IPath location) {
		if (location == null || !location.isAbsolute())
			return new Status(IStatus.ERROR, Installer.ID, InstallMessages.Error_LocationNotAbsolute);
		File folder = location.toFile();
		if (folder.isFile())
			return new Status(IStatus.ERROR, Installer.ID, InstallMessages.Error_LocationIsFile);
		File existing = folder;
		while (existing != null && !existing.exists())
			existing = existing.getParentFile();
		if (existing == null || !existing.canWrite())
			return new Status(IStatus.ERROR, Installer.ID, InstallMessages.Error_LocationNotWritable);
		String[] content = folder.list();
		if (content != null && content.length > 0 && !InstallManifest.getManifestFile(location).exists())
			return new Status(IStatus.WARNING, Installer.ID, InstallMessages.Error_LocationNotEmpty);
		return Status.OK_STATUS;
	}
}
