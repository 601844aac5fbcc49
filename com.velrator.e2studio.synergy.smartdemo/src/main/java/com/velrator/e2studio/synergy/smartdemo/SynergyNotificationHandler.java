/*
 * Shows two popup notifications at workbench startup: one turns the popups off, and one opens the
 * Synergy features cheat sheet. earlyStartup checks the popup preference, the locale and the open
 * projects, then registers a shared resource listener and schedules the popup job. On the first
 * added project with the Synergy nature, the listener clears the preference and unregisters
 * itself. The preference is the selection state of the popup-sink action for NEW_PROJECT_EVENT_ID
 * in the notification model; isNotificationChecked reads it and setNotificationPreference writes
 * it.
 */
package com.velrator.e2studio.synergy.smartdemo;

import com.velrator.e2studio.common.ui.smartdemo.DemoHandler;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.mylyn.commons.notifications.ui.AbstractUiNotification;
import org.eclipse.mylyn.internal.commons.notifications.ui.NotificationAction;
import org.eclipse.mylyn.internal.commons.notifications.ui.NotificationHandler;
import org.eclipse.mylyn.internal.commons.notifications.ui.NotificationModel;
import org.eclipse.mylyn.internal.commons.notifications.ui.NotificationsPlugin;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;

public class SynergyNotificationHandler implements IResourceChangeListener, IStartup {
	/**
	 * One shared instance is registered as the workspace listener, so removeResourceChangeListener
	 * later removes the same object that was added. The instance the platform creates for
	 * earlyStartup is not itself registered.
	 */
	private static final SynergyNotificationHandler LISTENER = new SynergyNotificationHandler();

	private static final int NOTIFICATION_DELAY = 500;

	private static final String NEW_PROJECT_EVENT_ID = "com.velrator.e2studio.synergy.smartdemo.notificationevent"; //$NON-NLS-1$

	/**
	 * Sink id that is matched against each notification action to find the popup action whose
	 * selection acts as the preference.
	 */
	private static final String POPUP_SINK_ID = "org.eclipse.mylyn.commons.notifications.sink.Popup"; //$NON-NLS-1$


	/**
	 * Shared base for both notifications. It binds each one to NEW_PROJECT_EVENT_ID, carries a
	 * fixed label and description, and supplies no images or adapters.
	 */
	static abstract class AbstractSynergyUiNotification extends AbstractUiNotification
	{

		private String label;

		private String description;

		public AbstractSynergyUiNotification(String label, String description)
		{
			super(NEW_PROJECT_EVENT_ID);
			this.label = label;
			this.description = description;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}

		@Override
		public Image getNotificationImage() {
			return null;
		}

		@Override
		public Image getNotificationKindImage() {
			return null;
		}

		@Override
		public Date getDate() {
			// Each call returns the current time, so the date reflects when it is read rather than
			// when the notification was created.
			return new Date();
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public String getLabel() {
			return label;
		}
	}

	/**
	 * Opt-out entry: opening it clears the popup preference, so later startups and resource events
	 * skip the notifications, and then confirms the change with an information dialog.
	 */
	private static AbstractSynergyUiNotification dontShowMessageNotification = new AbstractSynergyUiNotification(
			Messages.SynergyNotificationHandler_dont_show, null) {

		@Override
		public void open() {
			setNotificationPreference(false);
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Information", Messages.SynergyNotificationHandler_disable);
		}
		@Override
		public Date getDate() {
			return null;
		}
	};

	private static AbstractSynergyUiNotification newProjectDemoNotification = new AbstractSynergyUiNotification(
			Messages.SynergyNotificationHandler_new_synergy_pg_help, null) {

		@Override
		public void open()
		{
			IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
			IIntroPart intro = introManager.getIntro();
			if (intro != null) {
				introManager.closeIntro(intro);
				// When the intro was open, the cheat sheet is opened in a later UI runnable, after
				// the call that closes the intro has returned.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						runOpenCheatSheetAction();

					}
				});
			} else {
				runOpenCheatSheetAction();
			}
		}

		final void runOpenCheatSheetAction() {
			OpenCheatSheetAction openAction = new OpenCheatSheetAction(
					"com.velrator.cdt.synergy.scripting.synergyfeatures"); //$NON-NLS-1$
			openAction.run();
		}
	};

	private static List<AbstractUiNotification> synergyNotifications = Arrays.asList(dontShowMessageNotification,
			newProjectDemoNotification);

	@Override
	public void earlyStartup() {
		openSmartDemoNotifications();
	}

	/**
	 * Checks run in this order. It gives up without a workbench or workspace, and stops if the
	 * popup preference is off or the locale is unsupported. If any open project already has the
	 * Synergy nature, it clears the preference and stops; otherwise it starts listening for new
	 * projects. A CoreException from reading a nature is logged, and the popup is still scheduled.
	 */
	public static void openSmartDemoNotifications() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkbench workpench = PlatformUI.getWorkbench();
		if (workpench == null || workspace == null) {
			return;
		}

		try {
			if (!isNotificationChecked() || !DemoHandler.isCurrentLocaleSupported()) {
				return;
			}

			for (IProject project : workspace.getRoot().getProjects()) {
				if (project.isOpen()
						&& project.getNature("com.velrator.cdt.synergy.contentgen.synergyNature") != null) { //$NON-NLS-1$
					setNotificationPreference(false);
					return;
				}
			}

			workspace.addResourceChangeListener(LISTENER);
		} catch (CoreException e) {
			BundleUtils.logException(e);
		}

		showNotification();
	}

	private static void showNotification() {
		Job notification = new Job("Notification") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Both entries are sent together to the notification service from a background job
				// that runs NOTIFICATION_DELAY milliseconds after scheduling.
				NotificationsPlugin.getDefault().getService().notify(synergyNotifications);
				return Status.OK_STATUS;
			}
		};

		notification.schedule(NOTIFICATION_DELAY);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
				if (isNotificationChecked()) {
					// The visitor returns true, so every delta below the root is visited. The
					// preference is read again for each delta because a Synergy project found
					// earlier in the same event has already turned it off.
					event.getDelta().accept(delta -> {
						if (delta.getKind() == IResourceDelta.ADDED && isNotificationChecked()) {
							IResource resource = delta.getResource();
							if (resource.getType() == IResource.PROJECT && resource.isAccessible()) {
								updatePreferenceForSynergyProject((IProject) resource);
							}
						}
						return true;
					});
				}
			}
		} catch (CoreException e) {
			BundleUtils.logException(e);
		}
	}

	private void updatePreferenceForSynergyProject(IProject project) {
		try {
			// Only a project with the Synergy nature ends the watching; any other added project
			// leaves the preference and the listener unchanged.
			if (project.getNature("com.velrator.cdt.synergy.contentgen.synergyNature") != null) { //$NON-NLS-1$
				setNotificationPreference(false);
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(LISTENER);
			}
		} catch (CoreException e) {
			BundleUtils.logException(e);
		}
	}
	
	/**
	 * Returns if the notification for this action is checked or not.
	 *
	 * @return whether the popup sink of the notification event is selected
	 */
	private static boolean isNotificationChecked() {
		NotificationHandler notificationHandler = NotificationsPlugin.getDefault().getModel().getNotificationHandler(NEW_PROJECT_EVENT_ID);
		for (NotificationAction action : notificationHandler.getActions()) {
			if (POPUP_SINK_ID.equals(action.getSinkDescriptor().getId())) {
				return action.isSelected();
			}
		}

		// If the event has no popup-sink action, the popup counts as unchecked and nothing is
		// shown.
		return false;
	}

	/**
	 * Saves the preference matching the given value as check value.
	 * @param set the value to select the popup sink with
	 */
	private static void setNotificationPreference(boolean set) {
		// Changes go to a working copy of the model and take effect only through saveWorkingCopy.
		// Every popup-sink action found is set, not just the first.
		NotificationModel model = NotificationsPlugin.getDefault().createModelWorkingCopy();
		NotificationHandler notificationHandler = model.getNotificationHandler(NEW_PROJECT_EVENT_ID);
		for (NotificationAction action : notificationHandler.getActions()) {
			if (POPUP_SINK_ID.equals(action.getSinkDescriptor().getId())) {
				action.setSelected(set);
			}
		}
		// set the updated preferences
		NotificationsPlugin.getDefault().saveWorkingCopy(model);
	}
}
