package com.velrator.e2studio.common.ui.smartdemo.project;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for WnD views
 *
 */
public class Messages extends NLS {

    /**
     * Base name of the properties file. Each public static String field below is filled from the
     * key of the same name when the class loads.
     */
    private static final String BUNDLE_NAME = "com.velrator.e2studio.common.ui.smartdemo.project.messages"; //$NON-NLS-1$
    
    /*  Project view name */
    public static String ProjectHandler_package_explorer_name;
    public static String ProjectHandler_project_explorer_name;
    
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
