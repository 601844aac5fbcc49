// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.IInstallPlan), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import org.eclipse.core.runtime.IStatus;

/** What an install will take: where, the space it needs and whether it can go ahead. */
public interface IInstallPlan {
	IStatus getStatus();

	/** @return bytes needed during the install */
	long getRequiredSize();
}
