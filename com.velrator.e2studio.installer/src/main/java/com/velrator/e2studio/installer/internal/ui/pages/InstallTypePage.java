/*
 * Presents the installer's type configurations as a list of selectable options and hands the
 * chosen one to the E2 install manager. The list is filled only from setVisible, the first time
 * the page is shown, and a flag stops later shows from adding the same options again. Quick-type
 * entries are left out when the install mode is an update; all other types are always listed. The
 * page reports itself as supported only for a fresh install that has more than one type to choose
 * from.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.InstallMessages;
import com.codesourcery.internal.installer.ui.pages.AbstractListSetupPage;
import com.velrator.e2studio.installer.internal.E2InstallManager;
import com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig;
import com.velrator.e2studio.installer.internal.config.IE2InstallerConfig;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

@SuppressWarnings({ "restriction" })
public class InstallTypePage extends AbstractListSetupPage
{
	// Becomes true once the options have been added, so later setVisible(true) calls skip the loop
	// and the list holds no duplicates.
	private boolean fOptionsCreated = false;

	public InstallTypePage(String title, String description)
	{
		super(title, description, InstallMessages.InstallTypePage_Title);
	}

	@Override
	public void createDescriptionArea(Composite parent)
	{
		IE2InstallerConfig installerConfig = E2InstallManager.getInstance().getInstallerConfig();

		String text = installerConfig.getTypeConfigsDescription();
		// The description link and the spacer label are added only when the config gives non-blank
		// text; otherwise this area stays empty.
		if (text != null && !text.isBlank())
		{
			Link description = new Link(parent, SWT.WRAP);
			description.setText(installerConfig.getTypeConfigsDescription());

			description.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// Clicking an anchor in the link text opens the configured URI with the system
					// handler; a null URI makes the click do nothing.
					if (installerConfig.getTypeConfigsUri() != null)
					{
						Program.launch(installerConfig.getTypeConfigsUri().toString());
					}
				}
			});

			description.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

			// Empty label that leaves a gap between the description and the option list.
			Label spacing = new Label(parent, SWT.NONE);
			spacing.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}

	// Left empty on purpose: the options are added from setVisible when the page is first shown.
	@Override
	protected void createOptions()
	{
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);

		if (visible && !fOptionsCreated)
		{
			IE2InstallerConfig installerConfig = E2InstallManager.getInstance().getInstallerConfig();

			// Starts empty so a null installer config gives a page with no options instead of
			// failing in the loop below.
			Set<IE2InstallTypeConfig> typeConfigs = new HashSet<>();

			if (installerConfig != null)
			{
				typeConfigs = installerConfig.getTypeConfigs();
			}

			IInstallMode mode = Installer.getDefault().getInstallManager().getInstallMode();
			for (IE2InstallTypeConfig type : typeConfigs)
			{
				// Example: configs {QUICK, CUSTOM} give two options for a new install, but only
				// CUSTOM when mode.isUpdate() is true.
				if (type.getType() == IE2InstallTypeConfig.E2InstallType.QUICK)
				{
					if (mode.isUpdate() == false)
					{
						addOption(new Option(this,
							type,
							getImage("UPDATE_INSTALL"),
							type.getDisplayName(),
							type.getDescription()));
					}

				}
				else
				{
					addOption(new Option(this,
						type,
						getImage("UPDATE_INSTALL"),
						type.getDisplayName(),
						type.getDescription()));
				}
			}

			fOptionsCreated = true;
		}
	}

	@Override
	protected void saveOption(Option selectedOption) throws CoreException
	{
		// The option's data is the IE2InstallTypeConfig passed in when setVisible built it, so
		// this cast matches what was stored.
		runOperation(InstallMessages.PreparingInstall, () -> {
			E2InstallManager.getInstance().setTypeConfig((IE2InstallTypeConfig)selectedOption.getData());
		});
	}

	@Override
	public boolean isSupported()
	{
		IInstallMode mode = Installer.getDefault().getInstallManager().getInstallMode();
		// Needs at least two type configs and an install mode that is neither update nor upgrade;
		// with a single config there is nothing to pick and this returns false.
		if (E2InstallManager.getInstance().getInstallerConfig().getTypeConfigs().size() > 1
			&& mode.isInstall() 
			&& mode.isUpdate() == false
			&& mode.isUpgrade() == false)
		{
			return true;
		}

		return false;
	}

}
