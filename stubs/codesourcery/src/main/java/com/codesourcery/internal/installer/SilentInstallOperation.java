// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.SilentInstallOperation), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

import com.codesourcery.installer.Installer;

/**
 * Installs without asking: loads the install repositories, calls {@link #doPreInstallSetup(IProgressMonitor)},
 * installs into the description's root location (or -install.location), prints the result and writes the status file.
 */
public class SilentInstallOperation extends InstallOperation {
	@Override
	public void run() {
		IStatus status;
		IProgressMonitor monitor = new ConsoleMonitor();
		try {
			if (getInstallManager().getInstallDescription() == null)
				Installer.fail(NLS.bind(InstallMessages.Error_NoDescription, Installer.getDefault().getInstallArea()));
			RepositoryManager.getDefault().loadRepositories(monitor);
			doPreInstallSetup(monitor);
			getInstallManager().install(monitor);
			status = getResult(getInstallManager());
		}
		catch (CoreException e) {
			status = e.getStatus().getSeverity() == IStatus.CANCEL ? new Status(IStatus.CANCEL, Installer.ID, InstallMessages.InstallCancelled)
					: new Status(IStatus.ERROR, Installer.ID, NLS.bind(InstallMessages.InstallFailed, e.getStatus().getMessage()), e);
			Installer.log(e);
		}
		catch (OperationCanceledException e) {
			status = new Status(IStatus.CANCEL, Installer.ID, InstallMessages.InstallCancelled);
		}
		System.out.println(status.getMessage());
		writeStatus(status);
	}

	/** Makes the choices the wizard pages would make. Does nothing here. */
	protected void doPreInstallSetup(IProgressMonitor monitor) throws CoreException {
	}

	/** Prints warnings and errors. @throws CoreException if one is an error */
	protected void checkStatus(IStatus[] statuses) throws CoreException {
		MultiStatus errors = new MultiStatus(Installer.ID, 0, InstallMessages.InstallFailed, null);
		for (IStatus status : statuses) {
			if (status.getSeverity() == IStatus.WARNING || status.getSeverity() == IStatus.ERROR)
				System.out.println(status.getMessage());
			if (status.getSeverity() == IStatus.ERROR)
				errors.add(status);
		}
		if (!errors.isOK())
			throw new CoreException(errors.getChildren().length == 1 ? errors.getChildren()[0] : errors);
	}

	/** Prints the tasks of the install on the console. */
	private static class ConsoleMonitor extends NullProgressMonitor {
		@Override
		public void beginTask(String name, int totalWork) {
			setTaskName(name);
		}

		@Override
		public void setTaskName(String name) {
			if (name != null && !name.isEmpty())
				System.out.println(name);
		}

		@Override
		public void subTask(String name) {
			setTaskName(name);
		}
	}
}
