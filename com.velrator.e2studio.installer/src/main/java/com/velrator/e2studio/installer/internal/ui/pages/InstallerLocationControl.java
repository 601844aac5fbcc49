/*
 * Shows the install folder in a status row, with a link that opens LocationChangeDialog to pick
 * another one. The folder starts from the install description's root location and can be reset to
 * it with reloadLocation. When the dialog is confirmed, the label is updated, the row turns
 * pending and the change callback is told. runInstallValidation resolves the folder and checks it
 * with E2InstallVerifier. It shows the result in the row through doUiUpdate, and when the check
 * passes or only warns it sets the folder as the install location on the install manager.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallData;
import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.InstallUtils;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.E2InstallVerifier;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

@SuppressWarnings({ "restriction" })
public class InstallerLocationControl extends InstallerListOptionControl
{

	// Called after the user confirms a new folder in the dialog.
	public static interface ILocationChangeCallback
	{
		void locationChanged(IPath location);
	}

	private Label lblLocation;


	// The selected folder; the label, validation and saveInstallData all read it.
	private IPath fLocation;

	private ILocationChangeCallback fLocationChangeCallback;
	// Given to the dialog as its default value; unlike fLocation it never changes after
	// construction.
	private IPath fDefaultLocation;

	public InstallerLocationControl(ILocationChangeCallback changeCallback)
	{
		setTitle(E2InstallMessages.InstallerLocationControl_Title);
		fLocation = Installer.getDefault().getInstallManager().getInstallDescription().getRootLocation();
		fDefaultLocation = Installer.getDefault().getInstallManager().getInstallDescription().getRootLocation();
		fLocationChangeCallback = changeCallback;
	}

	private E2InstallVerifier fVerifier = new E2InstallVerifier();

	@Override
	protected void createDataContents(Composite contents) 
	{
		GridData gd_contents = new GridData(SWT.LEFT, SWT.TOP, true, true, 1, 1);
		contents.setLayoutData(gd_contents);

		GridLayout gl_contents = new GridLayout(2, false);
		contents.setLayout(gl_contents);

		Label label = new Label(contents, SWT.NONE);
		label.setText(E2InstallMessages.InstallerLocationControl_LocationLabel);

		lblLocation = new Label(contents, SWT.WRAP);
		// fLocation must be non-null by the time the row is built.
		lblLocation.setText(fLocation.toOSString());

		GridData gd_lblLocation = new GridData(SWT.NONE, SWT.TOP, true, false);
		lblLocation.setLayoutData(gd_lblLocation);

		Link link = new Link(contents, SWT.NONE);
		link.setText(E2InstallMessages.InstallerLocationControl_ChangeLink);
		link.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				LocationChangeDialog dialog = new LocationChangeDialog(contents.getShell(), fDefaultLocation);
				// The dialog opens on the current folder; after OK, getFolder gives the typed or
				// browsed path, or this same one if nothing was edited.
				dialog.setFolder(fLocation);
				if (dialog.open() == Dialog.OK)
				{
					fLocation = dialog.getFolder();
					refreshLocation();

					if (fLocationChangeCallback != null)
					{
						// The row turns pending before the callback runs, so it does not keep
						// showing the old result for the new folder.
						setPending();
						fLocationChangeCallback.locationChanged(null);
					}
				}
			}
		});

	}

	public void reloadLocation() 
	{
		fLocation = Installer.getDefault().getInstallManager().getInstallDescription().getRootLocation();
		refreshLocation();
	}

	private void refreshLocation() 
	{
		// The guard lets reloadLocation run before the row exists; the field is still updated and
		// createDataContents shows it later.
		if (lblLocation != null) {
			lblLocation.setText(fLocation.toOSString());
			lblLocation.setToolTipText(fLocation.toOSString());
			lblLocation.requestLayout();
		}
	}

	@Override
	public IStatus runInstallValidation() 
	{
		// The pending look is posted first, and the check then runs on the calling thread, so the
		// asynchronous UI updates appear in the order they were posted.
		doUiUpdate(() -> setPending());
		IPath installLocation = InstallUtils.resolvePath(getFolder());
		final IStatus status = fVerifier.verifyInstallLocation(installLocation);

		// Warnings count as passing. Example: a WARNING status with message M shows the ok icon
		// with text M, sets the install location and returns OK_STATUS.
		if (status.isOK() || status.getSeverity() == IStatus.WARNING)
		{
			doUiUpdate(() ->
			{
				if (status.getSeverity() == IStatus.WARNING)
				{
					setOk(status.getMessage());
				} else
				{
					setOk();
				}
			});

			try
			{
				// If setting the location throws, the exception is only printed and the method
				// still returns OK_STATUS.
				Installer.getDefault().getInstallManager().setInstallLocation(installLocation, null);
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}

			return Status.OK_STATUS;
		}

		// On error the row shows the verifier's message with the fail icon, and the same status is
		// returned to the caller.
		doUiUpdate(() -> setFail(status.getMessage()));

		return status;
	}

	@Override
	public void setPending() 
	{
		setPendingState(E2InstallMessages.InstallerLocationControl_ValidatingMessage);
	}

	private void setOk() 
	{
		setOk(E2InstallMessages.InstallerLocationControl_ReadyMessage);
	}

	private void setOk(String message)
	{
		setOkState(message);
	}

	private void setFail(String message) 
	{
		setFailState(message);
	}

	@Override
	public void saveInstallData(IInstallData data) throws CoreException
	{
		IPath installLocation = InstallUtils.resolvePath(getFolder());

		// If the path does not resolve, the install location is left as it was.
		if (installLocation != null)
		{
			Installer.getDefault().getInstallManager().setInstallLocation(installLocation, null);
		}
	}

	private String getFolder() 
	{
		return fLocation.toOSString();
	}

}
