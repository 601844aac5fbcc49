// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallComponent), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

/** An installable unit of the install repositories that can be selected for install. */
public interface IInstallComponent {
	String getName();

	boolean isOptional();

	boolean getInstall();

	void setInstall(boolean install);

	boolean hasMembers();

	IInstallComponent[] getMembers();
}
