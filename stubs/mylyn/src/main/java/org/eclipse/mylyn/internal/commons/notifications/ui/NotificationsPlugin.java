// Stand-in for Mylyn (org.eclipse.mylyn.internal.commons.notifications.ui.NotificationsPlugin): the notification
// model (instance-scope preferences of this bundle), its working copies and the notification service.
package org.eclipse.mylyn.internal.commons.notifications.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class NotificationsPlugin {

	public static final String ID_PLUGIN = "org.eclipse.mylyn.commons.notifications.ui"; //$NON-NLS-1$

	private static NotificationsPlugin plugin;

	private final IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(ID_PLUGIN);

	private final NotificationService service = new NotificationService(this);

	private NotificationModel model = new NotificationModel(preferences);

	/**
	 * This stub builds the instance on the first call, unlike Mylyn, where the plugin is the
	 * bundle activator that OSGi creates and starts.
	 */
	public static synchronized NotificationsPlugin getDefault() {
		if (plugin == null) {
			plugin = new NotificationsPlugin();
		}
		return plugin;
	}

	public synchronized NotificationModel getModel() {
		return model;
	}

	public NotificationModel createModelWorkingCopy() {
		return new NotificationModel(preferences);
	}

	public synchronized void saveWorkingCopy(NotificationModel workingCopy) {
		try {
			workingCopy.save();
		} catch (BackingStoreException e) {
			ILog.of(getClass()).log(new Status(IStatus.ERROR, ID_PLUGIN, e.getMessage(), e));
		}
		model = new NotificationModel(preferences);
	}

	public NotificationService getService() {
		return service;
	}
}
