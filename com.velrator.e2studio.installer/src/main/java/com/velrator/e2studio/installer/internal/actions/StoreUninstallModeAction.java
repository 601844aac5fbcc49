/*
 * After the install commits, records whether it was for all users or for the current user by
 * creating an empty marker file in the uninstall folder under the install location. The file name
 * carries the mode and the content is empty. Only install mode writes the file, but every mode
 * reports one unit of progress.
 */
package com.velrator.e2studio.installer.internal.actions;

import com.codesourcery.installer.IInstallAction;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstallProduct;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.actions.AbstractInstallAction;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;

/**
 * IInstallAction that stores the current installation mode to the uninstall
 * directory. Uninstalling can then use the same mode 
 *
 */
public class StoreUninstallModeAction extends AbstractInstallAction
{
	public StoreUninstallModeAction()
	{
		super("storeUninstallMode");
	}

	/*
	 * (non-Javadoc)
	 * @see com.codesourcery.installer.actions.AbstractInstallAction#getInstallPhase()
	 */
	@Override
	public IInstallAction.InstallPhase getInstallPhase()
	{
		return IInstallAction.InstallPhase.POST_COMMIT;
	}

	@Override
	public void run(IProvisioningAgent agent, IInstallProduct product, IInstallMode mode, IProgressMonitor monitor) throws CoreException
	{
		if(mode.isInstall())
		{
			IPath location = product.getLocation();
			if (location != null)
			{
				// Example: location /opt/tool on an all-users install gives
				// /opt/tool/uninstall/force_allusers.
				location = location.addTrailingSeparator().append("uninstall").addTrailingSeparator().append(getUninstallModeFileName());
				File modeFile = location.toFile();
				try
				{
					// createNewFile leaves an existing file in place, and its boolean result is
					// not checked.
					modeFile.createNewFile();
				}
				catch (IOException e)
				{
					// ignored, the marker file is optional
				}
			}
		}
		// Progress is reported in every mode, matching the weight of 1 returned by
		// getProgressWeight.
		monitor.worked(1);
		monitor.done();
	}

	private String getUninstallModeFileName()
	{
		if (Installer.getDefault().getInstallPlatform().getUseAllUsers())
		{
			return "force_allusers";
		}
		else
		{
			return "force_currentuser";
		}
	}

	@Override
	public int getProgressWeight()
	{
		return 1;
	}
}
