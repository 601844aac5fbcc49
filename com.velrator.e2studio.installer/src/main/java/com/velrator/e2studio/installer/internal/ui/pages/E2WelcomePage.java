package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallData;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.ui.InstallWizardPage;
import com.velrator.e2studio.installer.internal.E2InstallMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Welcome page of a new install: checks the install requirements (install
 * location, prerequisites, internet connection) and lets the user change the
 * location, the prerequisites to install and the proxy settings. The page is
 * complete when every check passes; the chosen install location is saved with
 * the page.
 */
public class E2WelcomePage extends InstallWizardPage implements InstallerLocationControl.ILocationChangeCallback,
		PrerequisitesPlanControl.IPrerequisitesChangeCallback, InternetCheckControl.IProxyChangeCallback
{
	/**
	 * Filled by createContents in the order createControls returns; the validation job and
	 * saveInstallData walk the controls in that same order.
	 */
	private final List<InstallerListOptionControl> fControls = new ArrayList<>();
	private Display fDisplay;

	/** Runs the checks; scheduling it while it runs makes it run again afterwards. */
	private final Job fValidationJob = Job.create(E2InstallMessages.E2WelcomePage_Checking_Requirements, monitor -> {
		boolean allOk = true;
		for (InstallerListOptionControl control : fControls)
		{
			// The non-short-circuit &= runs every check even after one fails, so each row still
			// shows its own result.
			allOk &= control.runInstallValidation(monitor).isOK();
		}
		final boolean complete = allOk;
		// setPageComplete must run on the UI thread. The page may be disposed before the queued
		// update runs, which is why the control is checked first.
		fDisplay.asyncExec(() -> {
			if (getControl() != null && !getControl().isDisposed())
				setPageComplete(complete);
		});
		return Status.OK_STATUS;
	});

	public E2WelcomePage(String pageName, String title)
	{
		super(pageName, title);
		// A system job, so it is not shown in the progress views.
		fValidationJob.setSystem(true);
		// Next stays disabled until the first validation has finished with every check OK.
		setPageComplete(false);
	}

	/**
	 * @return the checks shown by the page
	 */
	protected List<InstallerListOptionControl> createControls()
	{
		// This order sets both the display order and the order in which the checks run.
		return List.of(new InstallerLocationControl(this), new PrerequisitesPlanControl(this), new InternetCheckControl(this));
	}

	@Override
	public Control createContents(Composite parent)
	{
		// The validation job needs the display, so it must be set before validateRequirements
		// first runs.
		fDisplay = parent.getDisplay();
		setMessage(E2InstallMessages.E2WelcomePage_Checking_Requirements);

		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(1, false));
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		for (InstallerListOptionControl control : createControls())
		{
			Control contents = control.createContents(area);
			contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			control.updateHeightHints();
			fControls.add(control);
		}
		return area;
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
			validateRequirements();
	}

	private void validateRequirements()
	{
		// Clearing completion at once keeps Next from acting on an older result while the new
		// check runs.
		setPageComplete(false);
		fValidationJob.schedule();
	}

	@Override
	public void locationChanged(IPath location)
	{
		validateRequirements();
	}

	@Override
	public void prerequisitesChanged()
	{
		validateRequirements();
	}

	@Override
	public void proxyChanged()
	{
		validateRequirements();
	}

	@Override
	public void saveInstallData(IInstallData data) throws CoreException
	{
		for (InstallerListOptionControl control : fControls)
		{
			control.saveInstallData(data);
		}
	}

	/**
	 * Shown for new installs; updates and upgrades show {@link E2WelcomePageUpdate}.
	 */
	@Override
	public boolean isSupported()
	{
		IInstallMode mode = Installer.getDefault().getInstallManager().getInstallMode();
		// False for updates and upgrades, so this page and E2WelcomePageUpdate are never supported
		// together.
		return mode.isInstall() && !mode.isUpdate() && !mode.isUpgrade();
	}
}
