// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallComponent), written from 006_installer's callers.
package com.codesourcery.installer;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;

/** An installable unit of the install repositories that can be selected for install. */
public interface IInstallComponent {
	String getId();

	String getName();

	IInstallableUnit getInstallUnit();

	boolean isOptional();

	boolean getInstall();

	void setInstall(boolean install);

	boolean hasMembers();

	IInstallComponent[] getMembers();
}
