// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.InstallUtils), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** File helpers of the installer. */
public final class InstallUtils {
	private InstallUtils() {
	}

	/** @return the absolute path of a folder typed by the user (a leading ~ is the user's home), or <code>null</code> for none */
	public static IPath resolvePath(String path) {
		if (path == null || path.isBlank())
			return null;
		String resolved = path.strip();
		if (resolved.equals("~") || resolved.startsWith("~/") || resolved.startsWith("~\\")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			resolved = System.getProperty("user.home") + resolved.substring(1); //$NON-NLS-1$
		return new Path(new File(resolved).getAbsolutePath());
	}

	/** Deletes a file or a folder with its content. */
	public static void deleteTree(File file) {
		File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
		if (children != null) {
			for (File child : children)
				deleteTree(child);
		}
		file.delete();
	}
}
