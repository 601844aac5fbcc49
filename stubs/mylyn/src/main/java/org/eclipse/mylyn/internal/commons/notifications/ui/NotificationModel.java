// Stand-in for Mylyn (org.eclipse.mylyn.internal.commons.notifications.ui.NotificationModel): the sink selection of
// each notification event, read from and saved to preferences; the popup sink is selected unless saved otherwise.
package org.eclipse.mylyn.internal.commons.notifications.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class NotificationModel {

	private final IEclipsePreferences preferences;

	private final Map<String, NotificationHandler> handlers = new HashMap<>();

	NotificationModel(IEclipsePreferences preferences) {
		this.preferences = preferences;
	}

	public synchronized NotificationHandler getNotificationHandler(String eventId) {
		return handlers.computeIfAbsent(eventId, id -> new NotificationHandler(List.of(new NotificationAction(
				NotificationSinkDescriptor.POPUP, preferences.getBoolean(key(id, NotificationSinkDescriptor.POPUP), true)))));
	}

	synchronized void save() throws BackingStoreException {
		for (Map.Entry<String, NotificationHandler> entry : handlers.entrySet()) {
			for (NotificationAction action : entry.getValue().getActions()) {
				preferences.putBoolean(key(entry.getKey(), action.getSinkDescriptor()), action.isSelected());
			}
		}
		preferences.flush();
	}

	private static String key(String eventId, NotificationSinkDescriptor sink) {
		return eventId + '.' + sink.getId();
	}
}
