// Stand-in for Mylyn (org.eclipse.mylyn.commons.notifications.ui.AbstractUiNotification): a notification of an event,
// shown by the popup sink; open() runs when the user clicks it.
package org.eclipse.mylyn.commons.notifications.ui;

import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

public abstract class AbstractUiNotification implements IAdaptable {

	private final String eventId;

	public AbstractUiNotification(String eventId) {
		this.eventId = eventId;
	}

	public String getEventId() {
		return eventId;
	}

	public abstract String getLabel();

	public abstract String getDescription();

	public abstract Date getDate();

	public abstract Image getNotificationImage();

	public abstract Image getNotificationKindImage();

	public abstract void open();
}
