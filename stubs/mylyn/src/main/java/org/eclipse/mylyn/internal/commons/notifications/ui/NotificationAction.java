// Stand-in for Mylyn (org.eclipse.mylyn.internal.commons.notifications.ui.NotificationAction): whether an event's
// notifications go to a sink.
package org.eclipse.mylyn.internal.commons.notifications.ui;

public class NotificationAction {

	private final NotificationSinkDescriptor sinkDescriptor;

	private boolean selected;

	NotificationAction(NotificationSinkDescriptor sinkDescriptor, boolean selected) {
		this.sinkDescriptor = sinkDescriptor;
		this.selected = selected;
	}

	public NotificationSinkDescriptor getSinkDescriptor() {
		return sinkDescriptor;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
