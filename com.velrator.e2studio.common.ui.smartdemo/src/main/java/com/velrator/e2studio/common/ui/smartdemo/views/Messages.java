package com.velrator.e2studio.common.ui.smartdemo.views;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for Windows handler
 *
 */
public class Messages extends NLS {

    /**
     * Base name of the properties file. A field whose key is missing from the bundle does not get
     * that text.
     */
    private static final String BUNDLE_NAME = "com.velrator.e2studio.common.ui.smartdemo.views.messages"; //$NON-NLS-1$
    
    /* Windows menu and button texts */
    public static String ViewHandler_window_menu;
    public static String ViewHandler_window_menu_mnemonic;
    public static String ViewHandler_other_menu_item;
    public static String ViewHandler_ok_button;
    
    /* Views title text */
    public static String ViewHandler_properties;

    
    /**
     * Only the static fields are used, so instances are not needed.
     */
    private Messages() {
        // do nothing
    }
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
