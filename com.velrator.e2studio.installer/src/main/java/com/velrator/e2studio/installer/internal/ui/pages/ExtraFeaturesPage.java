/*
 * Shows the installer config's extra features in an InstallP2ComponentViewer and keeps the viewer
 * in step with the repository loading reported to this listener. Two flags sequence the work.
 * defaultsApplied makes the default selection happen at most once: at page creation if the
 * repositories are already loaded, otherwise at the first loadingCompleted event. needsUpdate
 * marks that the viewer must be given the feature list again before its next refresh. The page is
 * marked incomplete when loading starts and complete again at each updatePage.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallComponent;
import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.ui.InstallWizardPage;
import com.codesourcery.internal.installer.IInstallRepositoryListener;
import com.codesourcery.internal.installer.InstallMessages;
import com.codesourcery.internal.installer.RepositoryManager;
import com.velrator.e2studio.installer.internal.E2InstallManager;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.config.IP2IuPackage;
import com.velrator.e2studio.installer.internal.ui.InstallP2ComponentViewer;

import java.net.URI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Allows the user to select the extra features to install. The features whose
 * default selector matches are selected when the install components are
 * loaded.
 */
public class ExtraFeaturesPage extends InstallWizardPage implements IInstallRepositoryListener {

	private InstallP2ComponentViewer extraFeaturesViewer;
	/**
	 * Starts true so that the first updatePage, called from createContents, fills the viewer.
	 */
	private boolean needsUpdate = true;
	private boolean defaultsApplied = false;
	private IInstallDescription installDescription;

	/**
	 * @param pageName
	 *            page id
	 * @param title
	 *            page title
	 * @param installDescription
	 *            install description
	 */
	public ExtraFeaturesPage(String pageName, String title, IInstallDescription installDescription) {
		super(pageName, title);
		this.installDescription = installDescription;
	}

	@Override
	public Control createContents(Composite parent) {
		setMessage(E2InstallMessages.ExtraFeaturesPage_Message);
		extraFeaturesViewer = new InstallP2ComponentViewer(parent, SWT.NONE, true, true, installDescription);
		extraFeaturesViewer.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The listener is registered before applyDefaults, so a load that completes later still
		// applies the defaults; if loading has already finished, the applyDefaults call below
		// handles it directly.
		RepositoryManager.getDefault().addRepositoryListener(this);
		applyDefaults();
		updatePage();
		return extraFeaturesViewer;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible)
			updatePage();
	}

	/**
	 * Selects the default features once the install components are loaded.
	 */
	private void applyDefaults() {
		if (!defaultsApplied && RepositoryManager.getDefault().isLoaded()) {
			E2InstallManager.getInstance().applyDefaultExtraFeatures();
			defaultsApplied = true;
		}
	}

	/**
	 * Reloads the features into the viewer when an update is pending.
	 */
	private void updatePage() {
		if (needsUpdate) {
			extraFeaturesViewer.setInstallComponents(getExtraFeatures());
			needsUpdate = false;
		}
		extraFeaturesViewer.refresh();
		setPageComplete(true);
	}

	private static IP2IuPackage[] getExtraFeatures() {
		return E2InstallManager.getInstance().getInstallerConfig().getExtraFeatures().toArray(new IP2IuPackage[0]);
	}

	@Override
	public boolean isSupported() {
		IInstallMode mode = Installer.getDefault().getInstallManager().getInstallMode();
		return mode.isInstall() && getExtraFeatures().length > 0;
	}

	@Override
	public void repositoryStatus(RepositoryStatus status) {
		// syncExec runs these widget updates on the display thread and blocks the reporting thread
		// until they finish.
		getShell().getDisplay().syncExec(() -> {
			if (status == RepositoryStatus.loadingStarted) {
				showBusy(InstallMessages.ComponentsPage_LoadingInstallInformation);
				setPageComplete(false);
			} else if (status == RepositoryStatus.loadingCompleted) {
				hideBusy();
				applyDefaults();
				// Set so that updatePage passes the feature list to the viewer again rather than
				// only refreshing it.
				needsUpdate = true;
				updatePage();
			}
		});
	}

	@Override
	public void repositoryError(URI location, String errorMessage) {
	}

	@Override
	public void installComponentsChanged() {
		// Only flags the change; the viewer picks it up at the next updatePage, when the page is
		// shown or a load completes.
		needsUpdate = true;
	}

	@Override
	public void installComponentChanged(IInstallComponent component) {
	}
}
