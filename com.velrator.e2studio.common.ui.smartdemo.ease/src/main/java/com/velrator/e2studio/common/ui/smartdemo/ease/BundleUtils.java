package com.velrator.e2studio.common.ui.smartdemo.ease;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.annotation.Nullable;
import org.osgi.framework.Bundle;

/**
 * Utility class for bundle handling
 *
 */
public class BundleUtils {

	/** The plug-in ID */
	private static final String PLUGIN_ID = "com.velrator.e2studio.common.ui.smartdemo.ease"; //$NON-NLS-1$

	/**
	 * Private constructor, this class only has static members
	 */
	private BundleUtils() {
		// Nothing to be done here
	}

	/**
	 * Return the bundle for this plugin
	 *
	 * @return The bundle of this plugin
	 */
	public static @Nullable Bundle getBundle() {
		// Platform.getBundle returns null when no bundle with this ID is installed, hence the
		// Nullable result.
		return Platform.getBundle(PLUGIN_ID);
	}

	/**
	 * @brief  Gets the logger.
	 * @return The logger, if any.
	 */
	@SuppressWarnings("null")
	private static @Nullable ILog getLog() {
		// A missing bundle yields no log rather than an exception, so logging can never fail on
		// its own.
		final Bundle bdl = getBundle();
		if (bdl != null) {
			return Platform.getLog(bdl);
		}
		return null;
	}

	/**
	 * Log the provided exception to the workbench log
	 *
	 * @param msg The message to set to the exception
	 * @param e The exception to log
	 */
	public static void logException(final String msg, final Throwable e) {
		final ILog log = getLog();
		// Without a log the exception is dropped silently; callers get no sign of this.
		if (log != null) {
			final Status status = new Status(IStatus.ERROR, PLUGIN_ID, msg, e);
			log.log(status);
		}
	}

	/**
	 * Log the provided exception to the workbench log
	 *
	 * @param e The exception to log
	 */
	public static void logException(final Throwable e) {
		final ILog log = getLog();
		if (log != null) {
			// Same as the overload above, with a fixed message in place of a caller-supplied one.
			final Status status = new Status(IStatus.ERROR, PLUGIN_ID, "Error", e); //$NON-NLS-1$
			log.log(status);
		}
	}
}
