/*
 * Holds the localized strings for the debug demo steps; when the class loads, NLS fills each
 * public static field from the bundle entry with the same key.
 */
package com.velrator.e2studio.common.ui.smartdemo.debug;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.velrator.e2studio.common.ui.smartdemo.debug.messages"; //$NON-NLS-1$
	public static String DebugDemoHandler_run;
	/**
	 * Only the first character is read, as the menu mnemonic.
	 */
	public static String DebugDemoHandler_run_mnemonic;
	public static String DebugDemoHandler_debug_configurations_menu_item;
	public static String DebugDemoHandler_debug_button;
	/**
	 * Compared with the active shell's title to confirm that the dialog opened.
	 */
	public static String DebugDemoHandler_debug_configuration_title;
	public static String DebugDemoHandler_dialog_error;
	public static String DebugDemoHandler_debug_disabled_error;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
