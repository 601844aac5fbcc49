/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.utils.SWTBotPreferences), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.utils;

/** Settings of the bot, changed by its callers at run time. */
public final class SWTBotPreferences {

	/** How long finders and waits keep trying, in milliseconds. */
	public static long TIMEOUT = 5000;

	/** Keyboard layout used to post characters: "EN_US" or "MAC_EN_US". */
	public static String KEYBOARD_LAYOUT = "EN_US"; //$NON-NLS-1$

	/** Key of the widget data that holds a widget's id (read by {@code getId()}). */
	public static String DEFAULT_KEY = "org.eclipse.swtbot.widget.key"; //$NON-NLS-1$

	private SWTBotPreferences() {
	}
}
