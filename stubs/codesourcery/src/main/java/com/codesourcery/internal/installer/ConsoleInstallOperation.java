// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ConsoleInstallOperation), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

/** Installs from a terminal, as the silent operation does. */
public class ConsoleInstallOperation extends SilentInstallOperation {
	/** Takes how many lines a page of text holds; this stand-in shows no pages. */
	public void setMaxLines(int maxLines) {
	}
}
