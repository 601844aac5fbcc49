/*
 * Holds localized UI strings through Eclipse NLS: the static initializer fills each public static
 * field from the properties key with the same name.
 */
package com.velrator.e2studio.common.ui.smartdemo.ease.ddsc;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * This is a base name that resolves to a properties file in this package.
     */
    private static final String BUNDLE_NAME = "com.velrator.e2studio.common.ui.smartdemo.ease.ddsc.messages"; //$NON-NLS-1$
    public static String DDSCDemoModule_browse_button;
    public static String DDSCDemoModule_device_selection;
    public static String DDSCDemoModule_finish_button;
    public static String DDSCDemoModule_file_menu;
    public static String DDSCDemoModule_file_menu_mnemonic;
    public static String DDSCDemoModule_next_button;
    public static String DDSCDemoModule_preferences_menu_item;
    public static String DDSCDemoModule_project_template;
    public static String DDSCDemoModule_ra_license;
    public static String DDSCDemoModule_ra_project;
	/**
	 * This is used as the label of the tab to select in the Properties view.
	 */
	public static String DDSCDemoModule_settings;
	public static String DDSCDemoModule_hardware_debug_entry;
	/**
	 * Callers read only the first character, so an empty value would throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String DDSCDemoModule_window_menu_mnemonic;
	public static String DDSCDemoModule_window_menu;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
