/*
 * Supplies this plug-in's OSGi bundle and writes exceptions to its Eclipse log. The bundle is
 * looked up on first use and cached, and logging is silently skipped when no bundle, and so no
 * log, can be found.
 */
package com.velrator.e2studio.ddsc.smartdemo;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.Bundle;

public class BundleUtils {

    public static final String PLUGIN_ID = "com.velrator.e2studio.ddsc.smartdemo";

    private BundleUtils() {
    }

    /**
     * Stays null until getBundle first runs; access goes through the synchronized getter.
     */
    private static Bundle fBundle;

    @Nullable
    public static synchronized Bundle getBundle() {
        // Lazy lookup; if the platform returns null, the lookup is retried on the next call.
        if (fBundle == null) {
            fBundle = Platform.getBundle(PLUGIN_ID);
        }
        return fBundle;
    }

    @Nullable
    private static ILog getLog() {
        Bundle bdl = getBundle();
        if (bdl != null) {
            return Platform.getLog(bdl);
        }
        return null;
    }

    /**
     * Logs an exception in the plug-in log.
     *
     * @param e the exception to log
     */
    public static void logException(Exception e) {
        ILog log = getLog();
        if (log != null) {
            // The exception's message becomes the status text and may be null; the exception
            // itself is attached as the cause.
            log.log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
        }
    }

}
