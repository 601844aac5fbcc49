/*
 * Holds the localized label texts that the demo steps use to find menus, buttons and dialog
 * fields. The static initializer has NLS fill each public static String field from the properties
 * bundle, so the fields hold their values once the class is loaded.
 */
package com.velrator.e2studio.common.ui.smartdemo.ease.ra;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * NLS resolves this as a messages properties file in this package, and its keys must match the
     * field names below.
     */
    private static final String BUNDLE_NAME = "com.velrator.e2studio.common.ui.smartdemo.ease.ra.messages"; //$NON-NLS-1$
    public static String RADemoModule_browse_button;
    public static String RADemoModule_device_selection;
    public static String RADemoModule_file_menu;
    public static String RADemoModule_file_menu_mnemonic;
    public static String RADemoModule_finish_button;
    public static String RADemoModule_hardware_debug_entry;
    public static String RADemoModule_next_button;
    public static String RADemoModule_pg_name;
    public static String RADemoModule_preferences_menu_item;
    public static String RADemoModule_project_template;
    public static String RADemoModule_settings;
    public static String RADemoModule_c_project;
    public static String RADemoModule_window_menu;
    public static String RADemoModule_window_menu_mnemonic;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class serves only as a holder of static strings.
     */
    private Messages() {
    }
}
