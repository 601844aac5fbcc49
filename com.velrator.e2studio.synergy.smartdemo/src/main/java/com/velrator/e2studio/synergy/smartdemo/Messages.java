/*
 * Holds localized strings for the smart demo. When the class loads, NLS.initializeMessages fills
 * each public static String field with the value stored under the key of the same name in the
 * properties bundle named by BUNDLE_NAME.
 */
package com.velrator.e2studio.synergy.smartdemo;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle that NLS resolves. A field whose name has no matching key
	 * in that bundle does not get its localized text.
	 */
	private static final String BUNDLE_NAME = "com.velrator.e2studio.synergy.smartdemo.messages"; //$NON-NLS-1$

	public static String SynergyNotificationHandler_dont_show;
	public static String SynergyNotificationHandler_new_synergy_pg_help;
	public static String SynergyNotificationHandler_disable;

	public static String ThreadsPageHandler_select_thread_text;
	public static String ThreadsPageHandler_properties_text;
	public static String ThreadsPageHandler_threads_label;
	public static String ThreadsPageHandler_new_thread_button;
	public static String ThreadsPageHandler_new_stacks_tool_button;
	public static String ThreadsPageHandler_name;
	public static String ThreadsPageHandler_thread_error_msg;
	public static String ThreadsPageHandler_unable_to_create_thread;
	public static String ThreadsPageHandler_ok_button;
	public static String ThreadsPageHandler_created_message;
	public static String ThreadsPageHandler_window_menu_item;
	public static String ThreadsPageHandler_window_menu_item_mnemonic;
	public static String ThreadsPageHandler_others_menu_item;
	public static String ThreadsPageHandler_settings_item;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
