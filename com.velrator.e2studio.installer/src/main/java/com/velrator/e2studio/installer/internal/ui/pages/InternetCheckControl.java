/*
 * Checks network reachability in a status row and offers a link to edit proxy settings.
 * runInstallValidation turns the row pending, runs InstallerInternetChecker with the given
 * monitor, and maps the result to the ok or warning look. A failed check becomes a warning, and
 * both outcomes return OK_STATUS. Confirming the proxy dialog turns the row pending, exports the
 * network preferences and calls the proxy callback.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.E2InstallVerifier;
import com.velrator.e2studio.installer.internal.InstallerInternetChecker;
import com.velrator.e2studio.installer.internal.NetworkPreferenceHelper;
import com.velrator.e2studio.net.internal.ui.ProxySettingsDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

@SuppressWarnings({ "restriction" })
public class InternetCheckControl extends InstallerListOptionControl
{

	public static interface IProxyChangeCallback
	{
		void proxyChanged();
	}

	// May be null; the link handler then does nothing after the dialog closes.
	private IProxyChangeCallback fProxyChangeCallback;

	public InternetCheckControl(IProxyChangeCallback changeCallback)
	{
		setTitle(E2InstallMessages.InternetCheckControl_Title);
		fProxyChangeCallback = changeCallback;
	}

	private E2InstallVerifier fVerifier = new E2InstallVerifier();

	@Override
	protected void createDataContents(final Composite contents) 
	{
		GridData gd_contents = new GridData(SWT.LEFT, SWT.TOP, true, true, 1, 1);
		contents.setLayoutData(gd_contents);

		GridLayout gl_contents = new GridLayout(1, false);
		contents.setLayout(gl_contents);

		Link link = new Link(contents, SWT.NONE);
		link.setText(E2InstallMessages.InternetCheckControl_ChangeProxyLink);
		link.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				ProxySettingsDialog dialog = new ProxySettingsDialog(contents.getShell());
				if (dialog.open() == Dialog.OK)
				{
					if (fProxyChangeCallback != null)
					{
						setPending();
						// Any exception from the export is swallowed, so the callback still runs.
						try {
							NetworkPreferenceHelper.exportPreferences();
						} catch (Exception e) {
						}
						fProxyChangeCallback.proxyChanged();
					}
				}
			}
		});

	}

	@Override
	public IStatus runInstallValidation(IProgressMonitor monitor) 
	{
		doUiUpdate(() -> setPending());

		// The default result is a warning; only a successful check replaces it with OK, so the
		// status here is always OK or WARNING.
		IStatus checkStatus = new Status(IStatus.WARNING, "unknown", "");

		InstallerInternetChecker checker = new InstallerInternetChecker("e2studio.offline");
		checker.doCheck(SubMonitor.convert(monitor));
		if (checker.isSucess()) 
		{
			checkStatus = Status.OK_STATUS;
		}

		final IStatus status = checkStatus;

		// Example: when the checker fails, the status stays WARNING, the row shows the warning
		// icon with InternetCheckControl_ErrorMessage, and OK_STATUS is still returned.
		if (status.isOK() || status.getSeverity() == IStatus.WARNING)
		{
			doUiUpdate(() -> 
			{
				if (status.getSeverity() == IStatus.WARNING)
				{
					setWarning(E2InstallMessages.InternetCheckControl_ErrorMessage);
				} else
				{
					setOk();
				}
			});

			return Status.OK_STATUS;
		}

		doUiUpdate(() -> setFail(status.getMessage()));

		return status;
	}

	@Override
	public IStatus runInstallValidation()
	{
		// Same check as above, run with a monitor that reports progress nowhere.
		return runInstallValidation(new NullProgressMonitor());
	}

	@Override
	public void setPending() 
	{
		setPendingState(E2InstallMessages.InternetCheckControl_Validating);
	}

	private void setOk() 
	{
		setOk(E2InstallMessages.InternetCheckControl_Success);
	}

	private void setOk(String message)
	{
		setOkState(message);
	}

	private void setWarning(String message)
	{
		setWarningState(message);
	}

	private void setFail(String message) 
	{
		setFailState(message);
	}

}
