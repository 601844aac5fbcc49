// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallModule), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import org.eclipse.equinox.p2.core.IProvisioningAgent;

/** Contributes wizard pages and install actions; declared with the extension point com.codesourcery.installer.modules. */
public interface IInstallModule {
	void init(IInstallDescription description);

	IInstallWizardPage[] getInstallPages(IInstallMode mode);

	IInstallAction[] getInstallActions(IProvisioningAgent agent, IInstallData data, IInstallMode mode);
}
