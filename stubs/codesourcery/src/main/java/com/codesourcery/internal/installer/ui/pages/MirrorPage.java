// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ui.pages.MirrorPage), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer.ui.pages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import com.codesourcery.installer.Installer;
import com.codesourcery.installer.ui.BrowseDirectoryDefaultEditor;
import com.codesourcery.internal.installer.InstallMessages;
import com.codesourcery.internal.installer.InstallMode;
import com.codesourcery.internal.installer.InstallUtils;
import com.codesourcery.internal.installer.RepositoryManager;

/** Install now, or copy the install repositories into a folder (a mirror to install from later). */
public class MirrorPage extends AbstractListSetupPage {
	private BrowseDirectoryDefaultEditor folderEditor;

	public MirrorPage(String pageName, String title) {
		super(pageName, title, null);
	}

	@Override
	protected void createOptions() {
		addOption(new Option(this, Boolean.FALSE, getImage("UPDATE_INSTALL"), InstallMessages.MirrorPage_Install, //$NON-NLS-1$
				InstallMessages.MirrorPage_InstallDescription));
		addOption(new Option(this, Boolean.TRUE, getImage("UPDATE_FOLDER"), InstallMessages.MirrorPage_Mirror, //$NON-NLS-1$
				InstallMessages.MirrorPage_MirrorDescription));
	}

	/** The folder to copy to. */
	@Override
	public void createDescriptionArea(Composite parent) {
		folderEditor = new BrowseDirectoryDefaultEditor(parent, SWT.NONE, false, true, ""); //$NON-NLS-1$
		folderEditor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		folderEditor.setBrowseMessage(InstallMessages.MirrorPage_MirrorDescription);
	}

	@Override
	protected void saveOption(Option option) throws CoreException {
		boolean mirror = (Boolean) option.getData();
		IPath folder = mirror ? InstallUtils.resolvePath(folderEditor.getText()) : null;
		if (mirror && folder == null)
			throw new CoreException(new Status(IStatus.ERROR, Installer.ID, InstallMessages.Error_LocationNotAbsolute));
		((InstallMode) Installer.getDefault().getInstallManager().getInstallMode()).setMirror(mirror);
		RepositoryManager.getDefault().setCacheLocation(folder);
	}
}
