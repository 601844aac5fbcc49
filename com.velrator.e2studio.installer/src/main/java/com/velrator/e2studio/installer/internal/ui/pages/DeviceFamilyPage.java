/*
 * Lists the device families from the installer config in a component viewer and lets the user pick
 * them. The page is complete only while at least one family is selected. A needsUpdate flag, set
 * at the start, after a repository load finishes and when the set of install components changes,
 * controls whether updatePage reloads the viewer's list or only rechecks completion. In upgrade
 * mode, saving marks each selected family in the install manager.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallComponent;
import com.codesourcery.installer.IInstallData;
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
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** Allows the user to select the device families to install. */
public class DeviceFamilyPage extends InstallWizardPage implements IInstallRepositoryListener {

	private InstallP2ComponentViewer deviceFamilyViewer;
	/**
	 * Starts true so that the updatePage call in createContents fills the viewer the first time.
	 */
	private boolean needsUpdate = true;
	private IInstallDescription installDescription;

	/**
	 * Selects devices offered in repository and allows the user to select device
	 * resources.
	 * 
	 * @param pageName
	 *            page id
	 * @param title
	 *            page title
	 * @param installDescription
	 *            install description
	 */
	public DeviceFamilyPage(String pageName, String title, IInstallDescription installDescription) {
		super(pageName, title);
		this.installDescription = installDescription;
	}

	@Override
	public Control createContents(Composite parent) {
		setMessage(E2InstallMessages.DeviceFamilyPage_Message);
		deviceFamilyViewer = 
			new InstallP2ComponentViewer(parent, SWT.NONE, true, false, installDescription);
		deviceFamilyViewer.setLayoutData(new GridData(GridData.FILL_BOTH));
		deviceFamilyViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Each selection change rechecks completion. Because the flag is cleared after
				// loading, this does not reload the list.
				DeviceFamilyPage.this.updatePage();
			}
		});
		
		RepositoryManager.getDefault().addRepositoryListener(this);
		updatePage();
		return deviceFamilyViewer;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Each time the page is shown, completion is checked again, and the list is reloaded only
		// if an update is pending.
		if (visible)
			updatePage();
	}

	/**
	 * Sets the page update.
	 * 
	 * @param needsUpdate
	 *            should update
	 */
	private void setUpdatePage(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}

	/**
	 * @return need update flag.
	 */
	private boolean getUpdatePage() {
		return needsUpdate;
	}

	/**
	 * Reloads the device families into the viewer when an update is pending and
	 * updates the page completion.
	 */
	private void updatePage() {
		if (getUpdatePage()) {
			// Replaces the viewer's contents with the current family list from the installer
			// config.
			deviceFamilyViewer.setInstallComponents(E2InstallManager.getInstance().getInstallerConfig().getDeviceFamilies().toArray(new IP2IuPackage[0]));
			
			// Refresh the interface.
			deviceFamilyViewer.refresh();
			setUpdatePage(false);
		}

		setPageComplete(!deviceFamilyViewer.getSelection().isEmpty());
	}
	
	@Override
	public boolean validate() {
		return !deviceFamilyViewer.getSelection().isEmpty();
	}

	/**
	 * Saves the install data.
	 * 
	 * @param data
	 *            the install data
	 */
	public void saveInstallData(IInstallData data) {

		IInstallMode mode = Installer.getDefault().getInstallManager().getInstallMode();
		// Only upgrade mode writes anything here. Selected families are marked as selected,
		// non-family objects are skipped, and families that are not selected are left unchanged.
		if (mode.isUpgrade()) {
			// only used for editing device list
			List<?> selectedPackages = ((IStructuredSelection) deviceFamilyViewer.getSelection()).toList();

			for (Object selectedFamily: selectedPackages) {
				if (selectedFamily instanceof IP2IuPackage family) {
					E2InstallManager.getInstance().selectP2IuPackage(family, true);
				}
			}

			return;
		}
	}

	@Override
	public boolean isSupported() {
		IInstallMode mode = Installer.getDefault().getInstallManager().getInstallMode();
	
		// With isKit false, the page shows exactly when the mode is install and the config holds
		// at least two device families.
		int deviceFamilies = E2InstallManager.getInstance().getInstallerConfig().getDeviceFamilies().size();
		
		boolean hasMultipleDeviceFamilies = deviceFamilies > 1;
		boolean isKit = false;
		if (!mode.isInstall() || !hasMultipleDeviceFamilies || (isKit && !mode.isUpgrade()))
			return false;

		return true;
	}

	@Override
	public void repositoryStatus(RepositoryStatus status) {
		// syncExec makes the calling thread wait until the UI thread has run the update. When
		// loading starts, completion is blocked, and when loading ends the list is reloaded.
		getShell().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				if (status == RepositoryStatus.loadingStarted) {
					showBusy(InstallMessages.ComponentsPage_LoadingInstallInformation);
					setPageComplete(false);
				} else if (status == RepositoryStatus.loadingCompleted) {
					hideBusy();
					setUpdatePage(true);
					updatePage();
					
					validate();
				}
			}

		});

	}

	@Override
	public void repositoryError(URI location, String errorMessage) {
	}

	@Override
	public void installComponentsChanged() {
		// Only sets the flag, so the list is reloaded on the next updatePage, for example the next
		// time the page is shown.
		setUpdatePage(true);
	}

	@Override
	public void installComponentChanged(IInstallComponent component) {
	}
}
