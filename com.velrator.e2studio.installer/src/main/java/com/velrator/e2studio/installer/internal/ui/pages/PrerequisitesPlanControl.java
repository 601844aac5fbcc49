/*
 * Shows the prerequisite install plan in an installer option control, with states for pending,
 * nothing to install, ready and needs administrator rights. runInstallValidation loads
 * PrerequisiteManager if needed and defaults its to-install list. It then checks administrator
 * rights and pushes the matching state through doUiUpdate. The change link opens
 * PrerequisiteChangeDialog, saves the confirmed choice back to the manager, returns to pending and
 * calls the callback. PrerequisiteManager's shared to-install list ties the dialog and the
 * validation together.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.ui.FormattedLabel;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.IPrerequisite;
import com.velrator.e2studio.installer.internal.NativeOS;
import com.velrator.e2studio.installer.internal.PrerequisiteManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * Control that displays the plan for installing missing prerequisites.
 */
public class PrerequisitesPlanControl extends InstallerListOptionControl {
	/**
	 * Called after the user confirms a new prerequisite selection and the control has returned to
	 * the pending state.
	 */
	public interface IPrerequisitesChangeCallback {
		void prerequisitesChanged();
	}

	private FormattedLabel planContents;

	private Link link;

	private IPrerequisitesChangeCallback fPrerequisitesChangeCallback;

	/**
	 * If callback is null, choices made in the dialog are discarded and the manager is not
	 * updated.
	 */
	public PrerequisitesPlanControl(IPrerequisitesChangeCallback callback) {
		setTitle(E2InstallMessages.PrerequisitesPlanControl_Validating_Title);
		this.fPrerequisitesChangeCallback = callback;
	}

	@Override
	protected void createDataContents(Composite contents) {

		GridData gd_contents = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		contents.setLayoutData(gd_contents);

		contents.setLayout(new GridLayout(1, false));

		planContents = new FormattedLabel(contents, SWT.WRAP);
		planContents.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));

		link = new Link(contents, SWT.NONE);
		link.setText(E2InstallMessages.PrerequisitesPlanControl_ChangeLink);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				PrerequisiteChangeDialog dialog = new PrerequisiteChangeDialog(contents.getShell(),
						PrerequisiteManager.getDefault().getNotInstalledPrerequisites());
				if (dialog.open() == Dialog.OK) {
					if (fPrerequisitesChangeCallback != null) {
						// The new selection is stored before setPending and the callback run, so
						// the callback sees the updated list.
						PrerequisiteManager.getDefault().setToInstall(dialog.getSelected());
						setPending();
						fPrerequisitesChangeCallback.prerequisitesChanged();
					}
				}
			}
		});
	}

	@Override
	public void setPending() {
		setPendingState(E2InstallMessages.PrerequisitesPlanControl_Validating);
		planContents.setText(E2InstallMessages.PrerequisitesPlanControl_Validating_Text);
		// The link is hidden while validation is pending, so the dialog can't be opened in the
		// middle of it.
		link.setVisible(false);
		// Text and visibility changes alter the needed size, so both the label and the link's
		// parent ask for a new layout.
		planContents.requestLayout();
		link.getParent().requestLayout();
	}

	private void setOk() {
		setOkState(E2InstallMessages.PrerequisitesPlanControl_Message_AreadyInstalled);
		planContents.setText(""); //$NON-NLS-1$
		// An empty to-install list still shows the link when prerequisites are missing; for
		// example, if the user unchecked both of two optional items, the link lets them add those
		// items back.
		link.setVisible(PrerequisiteManager.getDefault().getNotInstalledPrerequisites().length > 0);
		planContents.requestLayout();
		link.getParent().requestLayout();
	}

	private void setOk(IPrerequisite[] toInstall) {
		setOkState(E2InstallMessages.PrerequisitesPlanControl_Message_Ready);

		StringBuilder toInstallComponentListBuilder = new StringBuilder();
		toInstallComponentListBuilder.append(E2InstallMessages.PrerequisitesPlanControl_Message_ToInstall);
		for (IPrerequisite component : toInstall) {
			// Each name goes on its own tabbed bullet line, e.g. items A and B give the header
			// followed by "\n\t• A\n\t• B".
			toInstallComponentListBuilder.append(String.format("\n\t\u2022 %s", component.getName())); //$NON-NLS-1$
		}

		planContents.setText(toInstallComponentListBuilder.toString());

		link.setVisible(true);
		planContents.requestLayout();
		link.getParent().requestLayout();
	}

	private void setAdminWarning(IPrerequisite[] toInstall) {
		// Same list as setOk(IPrerequisite[]), but shown as a warning because the user lacks
		// administrator rights.
		setWarningState(E2InstallMessages.PrerequisitesPlanControl_Message_Ready_NeedsAdmin);

		StringBuilder toInstallComponentListBuilder = new StringBuilder();
		toInstallComponentListBuilder.append(E2InstallMessages.PrerequisitesPlanControl_Message_ToInstall);
		for (IPrerequisite component : toInstall) {
			toInstallComponentListBuilder.append(String.format("\n\t\u2022 %s", component.getName())); //$NON-NLS-1$
		}

		planContents.setText(toInstallComponentListBuilder.toString());

		link.setVisible(true);
		planContents.requestLayout();
		link.getParent().requestLayout();
	}

	/**
	 * Default on-page validation.
	 */
	@Override
	public IStatus runInstallValidation() {
		doUiUpdate(() -> { setPending(); });
		
		if (!PrerequisiteManager.getDefault().isLoaded()) {
			PrerequisiteManager.getDefault().load(new NullProgressMonitor());
		}

		// A null list means no choice has been made yet, so it defaults to every not-installed
		// prerequisite; a choice from the dialog, even an empty one, is kept.
		if (PrerequisiteManager.getDefault().getToInstall() == null) {
			PrerequisiteManager.getDefault()
				.setToInstall(PrerequisiteManager.getDefault().getNotInstalledPrerequisites());
		}
		
		IPrerequisite[] toInstall = PrerequisiteManager.getDefault().getToInstall();
		if (toInstall.length == 0) {
			doUiUpdate(() -> { setOk(); });
			return Status.OK_STATUS;
		}

		// check admin
		boolean isAdmin = NativeOS.isUserAdmin();
		
		// The admin check runs before the UI update, and its result is captured by the lambda.
		doUiUpdate(() -> {
			if (isAdmin) {
				setOk(toInstall);
			} else {
				setAdminWarning(toInstall);
			}
		});
		// OK is returned even when rights are missing; the warning appears only in the displayed
		// state.
		return Status.OK_STATUS;
	}
}
