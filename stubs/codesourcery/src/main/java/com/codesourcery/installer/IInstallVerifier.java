// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallVerifier), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/** Checks an install location before it is taken. */
public interface IInstallVerifier {
	IStatus verifyInstallLocation(IPath location);
}
