// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallConstraint), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

/** Selecting the source component also selects the target components. */
public interface IInstallConstraint {
	IInstallComponent getSource();

	IInstallComponent[] getTargets();
}
