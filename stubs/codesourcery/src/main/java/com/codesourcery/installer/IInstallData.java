// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.IInstallData), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

/** Named values collected by the wizard pages and the command line (-install.D&lt;name&gt;=&lt;value&gt;). */
public interface IInstallData {
	String getProperty(String name);

	boolean getBooleanProperty(String name);

	void setProperty(String name, String value);
}
