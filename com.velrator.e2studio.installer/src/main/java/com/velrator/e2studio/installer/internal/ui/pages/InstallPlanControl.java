/*
 * Validation runs off the UI thread. It first switches the control to its pending look through
 * doUiUpdate, then gathers the install plan from the package catalog manager, the prerequisites
 * from PrerequisiteManager and the packages to install. It builds the summary text from these and
 * posts the final state and text back through doUiUpdate. The status it returns is the plan's own
 * status.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.internal.installer.IInstallPlan;
import com.velrator.e2studio.installer.internal.E2InstallManager;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.E2PackageCatalogManager;
import com.velrator.e2studio.installer.internal.IPrerequisite;
import com.velrator.e2studio.installer.internal.PrerequisiteManager;
import com.velrator.e2studio.installer.packages.IComponentPackage;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Summary of what the install adds to the product: the prerequisites and the
 * additional software packages, with their size, and whether administrator
 * rights will be asked for.
 */
public class InstallPlanControl extends InstallerListOptionControl
{
	private Label planContents;

	public InstallPlanControl()
	{
		setTitle(E2InstallMessages.InstallPlanControl_Title_Verifying);
	}

	@Override
	protected void createDataContents(Composite contents)
	{
		contents.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		contents.setLayout(new GridLayout(1, false));

		planContents = new Label(contents, SWT.WRAP);
		planContents.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
	}

	@Override
	public void setPending()
	{
		setPendingState(E2InstallMessages.InstallPlanControl_Title_Verifying);
		planContents.setText(E2InstallMessages.InstallPlanControl_Message_Validating);
		planContents.requestLayout();
	}

	@Override
	public IStatus runInstallValidation()
	{
		// setPending touches widgets, so, like the final update, it goes through doUiUpdate rather
		// than being called directly from this thread.
		doUiUpdate(() -> setPending());

		E2PackageCatalogManager catalogManager = E2InstallManager.getInstance().getPackageCatalogManager();
		IInstallPlan plan = catalogManager.computeInstallPlan(null);
		IPrerequisite[] prerequisites = PrerequisiteManager.getDefault().getToInstall();
		IComponentPackage[] packages = catalogManager.getInstallPackages();

		StringBuilder text = new StringBuilder();
		// A null prerequisite array is treated the same as an empty one; the None message appears
		// only when there are neither prerequisites nor packages.
		if ((prerequisites == null || prerequisites.length == 0) && packages.length == 0)
		{
			text.append(E2InstallMessages.InstallPlanControl_Message_None);
		}
		else
		{
			text.append(E2InstallMessages.InstallPlanControl_Message_ToInstall);
			if (prerequisites != null && prerequisites.length > 0)
			{
				text.append('\n').append(E2InstallMessages.InstallPlanControl_Message_Prerequisites);
				for (IPrerequisite prerequisite : prerequisites)
					text.append("\n\t\u2022 ").append(prerequisite.getName()); //$NON-NLS-1$
			}
			if (packages.length > 0)
			{
				text.append('\n').append(E2InstallMessages.InstallPlanControl_Message_AdditionalSoftware);
				for (IComponentPackage pkg : packages)
					text.append("\n\t\u2022 ").append(pkg.getDisplayName()); //$NON-NLS-1$
			}
		}
		if (plan.getRequiredSize() > 0)
		{
			text.append('\n').append(NLS.bind(E2InstallMessages.RequiredSizeFormat0,
					String.format("%.1f MB", plan.getRequiredSize() / (1024.0 * 1024.0)))); //$NON-NLS-1$
		}

		// the plan carries a message when administrator rights will be asked for
		final boolean needsAdmin = plan.getStatus() != Status.OK_STATUS;
		if (needsAdmin)
			text.append('\n').append(plan.getStatus().getMessage());

		// By this point the summary text is fully built; the lambda only reads it, and chooses the
		// warning or OK look from the same needsAdmin flag.
		doUiUpdate(() -> {
			if (needsAdmin)
				setWarningState(E2InstallMessages.InstallPlanControl_Title_Ready);
			else
				setOkState(E2InstallMessages.InstallPlanControl_Title_Ready);
			planContents.setText(text.toString());
			planContents.requestLayout();
		});
		// The plan's status is returned unchanged, so the caller sees the same result that chose
		// the warning or OK look above.
		return plan.getStatus();
	}
}
