package com.velrator.e2studio.common.ui.smartdemo;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;

public final class SmartDemoPluginUtils {

	/** The plug-in ID. */
	public static final String PLUGIN_ID = "com.velrator.e2studio.common.ui.smartdemo"; //$NON-NLS-1$
	public static final IStatus STATUS_OK = new Status(IStatus.OK, PLUGIN_ID, "ok", null); //$NON-NLS-1$
	private static Bundle fBundle;
	private static IPreferenceStore preferenceStore;

	private SmartDemoPluginUtils() {
	}

	/**
	 * Gets the bundle.
	 *
	 * @return Returns the bundle.
	 */
	public static @Nullable Bundle getBundle() {
		// Cached after the first successful lookup. A null result is looked up again on the next
		// call.
		if (fBundle == null) {
			fBundle = Platform.getBundle(PLUGIN_ID);
		}
		return fBundle;
	}

	/**
	 * @return Returns a {@link ILog} for this plugin
	 */
	private static ILog getLog() {
		final Bundle bdl = getBundle();
		if (bdl != null) {
			return Platform.getLog(bdl);
		}
		// Without the bundle there is no log, so logException drops the message.
		return null;
	}

	/**
	 * Logs an error with the plugin {@link ILog}.
	 * @param string a {@link String} describing the {@link Exception}
	 * @param ex a {@link Exception} describing the kind of failure
	 */
	public static void logException(final String string, final Exception ex) {
		final ILog log = getLog();
		if (log != null) {
			log.log(new Status(IStatus.ERROR, PLUGIN_ID, string, ex));
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one store.
	 */
	public static synchronized IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			// Instance scope keeps the values per workspace.
			preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
		}
		return preferenceStore;
	}
}
