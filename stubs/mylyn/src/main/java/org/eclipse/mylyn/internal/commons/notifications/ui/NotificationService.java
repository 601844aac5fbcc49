// Stand-in for Mylyn (org.eclipse.mylyn.internal.commons.notifications.ui.NotificationService): hands notifications
// to the popup sink of their event, if it is selected: a small popup on the UI thread listing them; a click on one
// closes the popup and opens the notification.
package org.eclipse.mylyn.internal.commons.notifications.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mylyn.commons.notifications.ui.AbstractUiNotification;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class NotificationService {

	private final NotificationsPlugin plugin;

	NotificationService(NotificationsPlugin plugin) {
		this.plugin = plugin;
	}

	public void notify(List<? extends AbstractUiNotification> notifications) {
		List<AbstractUiNotification> popupNotifications = new ArrayList<>();
		for (AbstractUiNotification notification : notifications) {
			for (NotificationAction action : plugin.getModel().getNotificationHandler(notification.getEventId())
					.getActions()) {
				if (action.isSelected() && action.getSinkDescriptor() == NotificationSinkDescriptor.POPUP) {
					popupNotifications.add(notification);
				}
			}
		}
		if (!popupNotifications.isEmpty()) {
			Display display = Display.getDefault();
			display.asyncExec(() -> showPopup(display, popupNotifications));
		}
	}

	private static void showPopup(Display display, List<AbstractUiNotification> notifications) {
		Shell shell = new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.TITLE | SWT.CLOSE | SWT.NO_FOCUS);
		shell.setText("Notifications"); //$NON-NLS-1$
		shell.setLayout(new GridLayout());
		for (AbstractUiNotification notification : notifications) {
			Link link = new Link(shell, SWT.NONE);
			link.setText("<a>" + notification.getLabel() + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
			link.addListener(SWT.Selection, e -> {
				shell.close();
				notification.open();
			});
			if (notification.getDescription() != null) {
				new Label(shell, SWT.WRAP).setText(notification.getDescription());
			}
		}
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		shell.setBounds(area.x + area.width - size.x - 10, area.y + area.height - size.y - 10, size.x, size.y);
		shell.setVisible(true); // a notification leaves the focus where the user works
	}
}
