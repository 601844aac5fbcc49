// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallAction), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;

/** A step of the install, run in the order of its phase. Uninstall rebuilds actions by id and runs them again. */
public interface IInstallAction {
	/** Phases in the order they run: before the p2 install, the p2 install, after it has been committed. */
	enum InstallPhase { PRE_INSTALL, INSTALL, POST_COMMIT }

	String getId();

	InstallPhase getInstallPhase();

	int getProgressWeight();

	boolean isSupported(String platform, String arch);

	void run(IProvisioningAgent agent, IInstallProduct product, IInstallMode mode, IProgressMonitor monitor) throws CoreException;
}
