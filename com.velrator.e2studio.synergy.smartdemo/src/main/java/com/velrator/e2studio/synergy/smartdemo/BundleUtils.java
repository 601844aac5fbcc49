package com.velrator.e2studio.synergy.smartdemo;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.Bundle;

/**
 * A tiny set of utilities for helping out with bundles.
 *
 */
@SuppressWarnings("nls")
public class BundleUtils {

	/** The plugin id: com.velrator.e2studio.synergy.smartdemo */
	public final static String PLUGIN_ID = "com.velrator.e2studio.synergy.smartdemo";

	private static Bundle fBundle;

	private BundleUtils() {
		// hide constructor for util class.
	}

	/**
	 * Only a non-null lookup is cached, so a missing bundle is looked up again on the next call.
	 * Synchronized so the lazy set runs once across threads.
	 */
	public static synchronized @Nullable Bundle getBundle() {
		if (fBundle == null) {
			fBundle = Platform.getBundle(PLUGIN_ID);
		}
		return fBundle;
	}

	private static @Nullable ILog getLog() {
		Bundle bdl = BundleUtils.getBundle();
		if (bdl != null) {
			return Platform.getLog(bdl);
		}
		return null;
	}

	/**
	 * Logs an exception using the error level.
	 */
	public static void logException(Exception e) {
		// With no bundle or log available, the exception is dropped without any output.
		ILog log = getLog();
		if (log != null) {
			log.log(new Status(Status.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}
}
