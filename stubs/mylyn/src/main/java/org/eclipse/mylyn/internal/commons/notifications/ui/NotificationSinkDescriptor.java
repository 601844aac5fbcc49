// Stand-in for Mylyn (org.eclipse.mylyn.internal.commons.notifications.ui.NotificationSinkDescriptor): a sink
// notifications go to; this stand-in has one, the popup.
package org.eclipse.mylyn.internal.commons.notifications.ui;

public class NotificationSinkDescriptor {

	public static final NotificationSinkDescriptor POPUP = new NotificationSinkDescriptor(
			"org.eclipse.mylyn.commons.notifications.sink.Popup"); //$NON-NLS-1$

	private final String id;

	private NotificationSinkDescriptor(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
