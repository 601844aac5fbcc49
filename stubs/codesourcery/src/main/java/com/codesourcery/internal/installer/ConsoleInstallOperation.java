// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ConsoleInstallOperation), written from 006_installer's callers.
package com.codesourcery.internal.installer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.LicenseDescriptor;

/** Installs from a terminal: shows the licences page by page, asks for the install folder, then installs as the silent operation does. */
public class ConsoleInstallOperation extends SilentInstallOperation {
	private int maxLines = 24;
	private final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	/** Sets how many lines are shown before waiting for Enter. */
	public void setMaxLines(int maxLines) {
		this.maxLines = Math.max(1, maxLines);
	}

	@Override
	protected void doPreInstallSetup(IProgressMonitor monitor) throws CoreException {
		IInstallDescription description = getInstallManager().getInstallDescription();
		int lines = 0;
		for (LicenseDescriptor license : description.getLicenses()) {
			for (String line : (license.getLicenseName() + "\n\n" + license.getLicenseText()).split("\n")) { //$NON-NLS-1$ //$NON-NLS-2$
				System.out.println(line);
				if (++lines % maxLines == 0) {
					System.out.println(InstallMessages.Console_More);
					read();
				}
			}
		}
		IPath root = description.getRootLocation();
		System.out.println(InstallMessages.SelectInstallFolderMessage + " [" + (root != null ? root.toOSString() : "") + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String answer = read();
		IPath location = answer.isBlank() ? root : InstallUtils.resolvePath(answer);
		getInstallManager().setInstallLocation(location, monitor);
	}

	private String read() throws CoreException {
		try {
			String line = in.readLine();
			if (line == null)
				throw new CoreException(new Status(IStatus.CANCEL, Installer.ID, InstallMessages.InstallCancelled));
			return line;
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Installer.ID, e.getMessage(), e));
		}
	}
}
