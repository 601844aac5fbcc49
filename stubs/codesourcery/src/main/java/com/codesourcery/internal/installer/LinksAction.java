// Stand-in for the CodeSourcery installer framework (its shortcuts action), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgent;

import com.codesourcery.installer.IInstallData;
import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstallProduct;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.LinkDescription;
import com.codesourcery.installer.actions.AbstractInstallAction;

/**
 * Makes the shortcuts chosen on the shortcuts page (or the default ones): a .desktop file in the programs menu
 * (~/.local/share/applications) or on the desktop, an .url file on Windows. Uninstall removes them.
 */
public class LinksAction extends AbstractInstallAction {
	public static final String ID = "com.codesourcery.installer.linksAction"; //$NON-NLS-1$

	public LinksAction() {
		super(ID);
	}

	@Override
	public InstallPhase getInstallPhase() {
		return InstallPhase.POST_COMMIT;
	}

	@Override
	public void run(IProvisioningAgent agent, IInstallProduct product, IInstallMode mode, IProgressMonitor monitor) throws CoreException {
		IInstallDescription description = Installer.getDefault().getInstallManager().getInstallDescription();
		IInstallData data = Installer.getDefault().getInstallManager().getInstallData();
		for (LinkDescription link : description.getLinks()) {
			File file = getLinkFile(product, link);
			if (mode.isUninstall()) {
				file.delete();
				continue;
			}
			String chosen = data.getProperty(link.getProperty());
			if (chosen != null ? !Boolean.parseBoolean(chosen) : !link.isDefault())
				continue;
			String target = product.getInstallLocation().append(link.getTarget()).toOSString();
			String content = Installer.isWindows() ? "[InternetShortcut]\r\nURL=" + new File(target).toURI() + "\r\n" //$NON-NLS-1$ //$NON-NLS-2$
					: "[Desktop Entry]\nType=Application\nName=" + link.getName() + "\nExec=\"" + target + "\"\nPath=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ product.getInstallLocation().toOSString() + "\n"; //$NON-NLS-1$
			try {
				file.getParentFile().mkdirs();
				Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
				file.setExecutable(true);
			}
			catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, Installer.ID, e.getMessage(), e));
			}
		}
	}

	private static File getLinkFile(IInstallProduct product, LinkDescription link) {
		File home = new File(System.getProperty("user.home")); //$NON-NLS-1$
		String name = product.getId() + "-" + link.getName().replaceAll("[^\\w.-]", "_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (Installer.isWindows()) {
			File folder = link.getFolder() == LinkDescription.LinkFolder.DESKTOP ? new File(home, "Desktop") //$NON-NLS-1$
					: new File(System.getenv("APPDATA"), "Microsoft/Windows/Start Menu/Programs"); //$NON-NLS-1$ //$NON-NLS-2$
			return new File(folder, name + ".url"); //$NON-NLS-1$
		}
		File folder = link.getFolder() == LinkDescription.LinkFolder.DESKTOP ? new File(home, "Desktop") //$NON-NLS-1$
				: new File(home, ".local/share/applications"); //$NON-NLS-1$
		return new File(folder, name + ".desktop"); //$NON-NLS-1$
	}
}
