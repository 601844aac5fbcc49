// Stand-in for Mylyn (org.eclipse.mylyn.internal.commons.notifications.ui.NotificationHandler): the sink actions of
// one notification event.
package org.eclipse.mylyn.internal.commons.notifications.ui;

import java.util.List;

public class NotificationHandler {

	private final List<NotificationAction> actions;

	NotificationHandler(List<NotificationAction> actions) {
		this.actions = actions;
	}

	public List<NotificationAction> getActions() {
		return actions;
	}
}
