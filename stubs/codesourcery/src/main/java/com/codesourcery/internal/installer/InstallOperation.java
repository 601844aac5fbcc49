// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.InstallOperation), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.codesourcery.installer.IInstallManager;
import com.codesourcery.installer.Installer;

/** A way of running the install (wizard, silent, console). Its result can be written to a status file (-install.status). */
public abstract class InstallOperation {
	private IPath statusFile;
	private IStatus status;

	public abstract void run();

	public void setStatusFile(IPath statusFile) {
		this.statusFile = statusFile;
	}

	/** @return the result of the run, or <code>null</code> before it ends */
	public IStatus getStatus() {
		return status;
	}

	protected IInstallManager getInstallManager() {
		return Installer.getDefault().getInstallManager();
	}

	/** Keeps the result and writes it to the status file, if one is set: "status=OK|WARNING|ERROR|CANCEL" and "message=...". */
	protected void writeStatus(IStatus status) {
		this.status = status;
		if (statusFile == null || status == null)
			return;
		String severity = switch (status.getSeverity()) {
			case IStatus.ERROR -> "ERROR"; //$NON-NLS-1$
			case IStatus.WARNING -> "WARNING"; //$NON-NLS-1$
			case IStatus.CANCEL -> "CANCEL"; //$NON-NLS-1$
			default -> "OK"; //$NON-NLS-1$
		};
		try {
			Files.writeString(statusFile.toFile().toPath(), "status=" + severity + System.lineSeparator() //$NON-NLS-1$
					+ "message=" + status.getMessage().replace('\n', ' ') + System.lineSeparator(), StandardCharsets.UTF_8); //$NON-NLS-1$
		}
		catch (IOException e) {
			Installer.log(e);
		}
	}

	/** @return the result of a finished install run as a status with a message for the user */
	public static IStatus getResult(IInstallManager manager) {
		String name = manager.getInstallDescription().getProductName();
		String message = manager.getInstallMode().isUninstall() ? NLS.bind(InstallMessages.UninstallCompleted, name)
				: NLS.bind(manager.getInstallMode().isMirror() ? InstallMessages.MirrorCompleted
						: InstallMessages.InstallCompleted, name, manager.getInstallLocation().toOSString());
		return new Status(IStatus.OK, Installer.ID, message);
	}
}
