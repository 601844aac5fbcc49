/*
 * Picks what a silent install will put on disk before the base silent operation goes on: install
 * type, prerequisites, device families, default extra features and catalog packages, in that fixed
 * order. The choices come from the install data properties "velrator.installType" and
 * "velrator.deviceFamilies". The picks are stored in the shared E2InstallManager and
 * PrerequisiteManager singletons. Family handling reads the type chosen in the first step, so the
 * type must be set before it. Each pick is echoed to standard output as "Selecting ...", and
 * unknown family ids are reported as error statuses through checkStatus.
 */
package com.velrator.e2studio.installer.internal;

import com.codesourcery.internal.installer.SilentInstallOperation;
import com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig;
import com.velrator.e2studio.installer.internal.config.IE2InstallerConfig;
import com.velrator.e2studio.installer.internal.config.IP2IuPackage;
import com.velrator.e2studio.installer.packages.IComponentPackage;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

public class E2SilentInstallOperation extends SilentInstallOperation{
	@Override
	protected void doPreInstallSetup(IProgressMonitor mon) throws CoreException {
		// Must run before handleDeviceFamilies, which reads the type config stored here to decide
		// whether families are needed at all.
		handleInstallType();
		handlePrerequisites(mon);
		handleDeviceFamilies();
		handleExtraFeatures();
		handleAdditionalPackages(mon);
	}

	private void handlePrerequisites(IProgressMonitor mon) {
		PrerequisiteManager.getDefault().load(mon);
		// A list already set on the manager is kept as it is; only when none exists does every
		// prerequisite not yet installed get selected.
		if (PrerequisiteManager.getDefault().getToInstall() == null) {
			PrerequisiteManager.getDefault().setToInstall(
					PrerequisiteManager.getDefault().getNotInstalledPrerequisites());
		}
		for(IPrerequisite prereq : PrerequisiteManager.getDefault().getToInstall()) {
			System.out.printf("Selecting %s...\n", prereq.getName());
		}		
	}

	private void handleAdditionalPackages(IProgressMonitor mon) {
		E2PackageCatalogManager catalogManager = E2InstallManager.getInstance().getPackageCatalogManager();
		try {
			// Waits for the catalog with a limit of 60 in the units doSyncLoad uses; on cancel or
			// interrupt the trace is printed and the loop below still runs on whatever
			// getInstallPackages returns.
			catalogManager.doSyncLoad(60, mon);
		} catch (OperationCanceledException | InterruptedException e) {
			e.printStackTrace();
		}
		
		for(IComponentPackage pkg : catalogManager.getInstallPackages()) {
			// Only packages already flagged for install are echoed; this loop prints and does not
			// change any selection.
			if(pkg.isInstall()) {
				System.out.printf("Selecting %s...\n", pkg.getDisplayName());
			}
		}
	}

	private void handleInstallType() {
		IE2InstallerConfig installerConfig = E2InstallManager.getInstance().getInstallerConfig();
		
		Set<IE2InstallTypeConfig>  typeConfigs = Collections.emptySet();
		if(installerConfig != null) {
			typeConfigs = installerConfig.getTypeConfigs();
		}
		// The default is the first config in the set's iteration order; an absent installer config
		// or an empty set leaves this empty, and then no type is selected.
		Optional<IE2InstallTypeConfig> typeConfig = typeConfigs.stream().findFirst();
		
		if(typeConfig.isPresent()) {
			// try to get from installData
			String configToSelect = getInstallManager().getInstallData().getProperty("velrator.installType");
			if(configToSelect != null && !configToSelect.isBlank()) {
				// try to find the id
				Optional<IE2InstallTypeConfig> foundConfig = typeConfigs.stream().filter(c -> configToSelect.equals(c.getId())).findFirst();
				// An id that matches no config is ignored and the default is kept, e.g.
				// "velrator.installType=foo" with no config "foo" still selects the first config.
				if(foundConfig.isPresent()) {
					typeConfig = foundConfig;
				}
			}
			
			E2InstallManager.getInstance().setTypeConfig(typeConfig.get());
			System.out.printf("Selecting %s...\n", typeConfig.get().getDisplayName());
		}
	}

	private void handleDeviceFamilies() throws CoreException {
		IE2InstallTypeConfig typeConfig = E2InstallManager.getInstance().getTypeConfig();
		// A null type config counts as not quick, so families are still processed.
		boolean isQuick = typeConfig != null ? typeConfig.getType() == IE2InstallTypeConfig.E2InstallType.QUICK : false;
		
		// Quick install doesn't need device families
		if(!isQuick) {
			IP2IuPackage[] families = E2InstallManager.getInstance().getInstallerConfig().getDeviceFamilies().toArray(new IP2IuPackage[] {});
			Set<String> familyIds = new HashSet<>();

			// Get list of families to install from installData if provided
			String familyData = getInstallManager().getInstallData().getProperty("velrator.deviceFamilies");
			Set<String> familiesToInstall = new HashSet<>();
			if(familyData != null && !familyData.isBlank()) {
				// Splits on commas without trimming, so "a, b" yields "a" and " b", and " b"
				// matches no family whose id is "b".
				familiesToInstall.addAll(Arrays.asList(familyData.split(",")));
			}
			
			for(IP2IuPackage family : families) {
				// An empty request selects every family; otherwise only the families whose id is
				// listed are selected.
				if(familiesToInstall.isEmpty() || familiesToInstall.contains(family.getId())) {
					E2InstallManager.getInstance().selectP2IuPackage(family, true);
					System.out.printf("Selecting %s...\n", family.getDisplayName());
				}
				// Records every known id, selected or not, for the unknown-id check below.
				familyIds.add(family.getId());
			}
			
			// Checking if there are any unknown families selected.
			familiesToInstall.removeAll(familyIds);
			if(!familiesToInstall.isEmpty()) {
				IStatus[] statuses = new IStatus[familiesToInstall.size()];
				Iterator<String> iterator = familiesToInstall.iterator();
				for (int i = 0; i < statuses.length; i++) {
					// One ERROR status per unknown id, each built with the plug-in id "unknownId".
					statuses[i] = new Status(IStatus.ERROR, "unknownId", MessageFormat.format("Unknown family: {0}", iterator.next()));
				}
				super.checkStatus(statuses);
			}
		}
	}

	private void handleExtraFeatures() {
		E2InstallManager.getInstance().applyDefaultExtraFeatures();
	}
}
