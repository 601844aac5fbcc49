// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ContributorRegistry), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.File;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.Installer;

/** Branding of the installer: the title icon is the description's title.icon file of the install area, else a placeholder. */
public final class ContributorRegistry {
	private static final ContributorRegistry INSTANCE = new ContributorRegistry();

	private Image titleIcon;

	private ContributorRegistry() {
	}

	public static ContributorRegistry getDefault() {
		return INSTANCE;
	}

	public synchronized Image getTitleIcon() {
		if (titleIcon == null) {
			IInstallDescription description = Installer.getDefault().getInstallManager().getInstallDescription();
			String icon = description != null ? description.getText("title.icon", null) : null; //$NON-NLS-1$
			File file = icon != null ? Installer.getDefault().getInstallFile(icon) : null;
			if (file != null && file.isFile())
				titleIcon = new Image(Display.getDefault(), file.getAbsolutePath());
			else
				titleIcon = Installer.getDefault().getImageRegistry().get("TITLE_ICON"); //$NON-NLS-1$
		}
		return titleIcon;
	}
}
