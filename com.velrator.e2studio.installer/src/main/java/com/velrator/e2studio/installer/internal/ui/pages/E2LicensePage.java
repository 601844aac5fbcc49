/*
 * Builds the license list each time the page is shown, from the product licenses given at
 * construction and the licenses of the packages that E2InstallManager's catalog reports for
 * install, merged by license name. The name list widget and fLicenses are kept in step by index,
 * so a selection in the list shows the text at the same index. Page completion follows the accept
 * check box, and setVisible resets both whenever the set of names differs from what is shown.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.LicenseDescriptor;
import com.codesourcery.installer.ui.InstallWizardPage;
import com.velrator.e2studio.installer.internal.E2InstallManager;
import com.velrator.e2studio.installer.packages.IComponentPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * License page: shows the product licenses and those of the additional
 * software selected for install (their own and the shared ones they name).
 * The install can go on only once the user accepts them; a change of the
 * licenses asks for acceptance again.
 */
public class E2LicensePage extends InstallWizardPage {

	private final LicenseDescriptor[] fProductLicenses;
	/**
	 * Holds the licenses in the order shown in fNames; setVisible replaces it as a whole and never
	 * edits it in place.
	 */
	private List<LicenseDescriptor> fLicenses = new ArrayList<>();
	private org.eclipse.swt.widgets.List fNames;
	private Text fText;
	private Button fAccept;

	public E2LicensePage(LicenseDescriptor[] licenses) {
		super("licensePage", "License Agreement"); //$NON-NLS-1$ //$NON-NLS-2$
		fProductLicenses = licenses;
		setPageComplete(false);
	}

	@Override
	public Control createContents(Composite parent) {
		setMessage("Read the license agreements. You must accept them to install."); //$NON-NLS-1$
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(1, false));
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		fNames = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		GridData namesData = new GridData(SWT.FILL, SWT.TOP, true, false);
		namesData.heightHint = 60;
		fNames.setLayoutData(namesData);
		fNames.addListener(SWT.Selection, e -> showLicense(fNames.getSelectionIndex()));

		fText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		fText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		fAccept = new Button(area, SWT.CHECK);
		fAccept.setText("I accept the terms of the license agreements"); //$NON-NLS-1$
		// This check box is the only thing that completes the page, so setVisible resets its
		// selection together with page completion.
		fAccept.addListener(SWT.Selection, e -> setPageComplete(fAccept.getSelection()));
		return area;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			List<LicenseDescriptor> licenses = collectLicenses();
			String[] names = licenses.stream().map(LicenseDescriptor::getLicenseName).toArray(String[]::new);
			// Compares names only, so returning to the page with the same selection keeps the
			// user's acceptance, while a package that brings a new license name clears it. On the
			// first showing the list is empty, so any non-empty result differs from it.
			if (!Arrays.equals(names, fNames.getItems())) {
				fLicenses = licenses;
				fNames.setItems(names);
				fNames.select(0);
				showLicense(0);
				fAccept.setSelection(false);
				setPageComplete(false);
			}
		}
		super.setVisible(visible);
	}

	private void showLicense(int index) {
		// An out-of-range index, such as -1 when nothing is selected, shows empty text instead of
		// throwing.
		fText.setText(index >= 0 && index < fLicenses.size() ? fLicenses.get(index).getLicenseText() : ""); //$NON-NLS-1$
	}

	/**
	 * @return the product licenses followed by those of the packages to install,
	 *         each name once
	 */
	private List<LicenseDescriptor> collectLicenses() {
		Map<String, LicenseDescriptor> licenses = new LinkedHashMap<>();
		List<LicenseDescriptor> all = new ArrayList<>(Arrays.asList(fProductLicenses));
		E2InstallManager manager = E2InstallManager.getInstance();
		if (manager.getPackageCatalogManager() != null) {
			for (IComponentPackage pkg : manager.getPackageCatalogManager().getInstallPackages()) {
				all.addAll(Arrays.asList(pkg.getLicenseDescriptors()));
				for (String id : pkg.getSharedLicenseIds()) {
					// A shared license id for which the manager knows no license is skipped.
					if (manager.getSharedLicense(id) != null)
						all.add(manager.getSharedLicense(id));
				}
			}
		}
		// putIfAbsent keeps the first license seen for each name, so a product license wins over a
		// package license with the same name. A shared license named by several packages appears
		// once, at its first position.
		for (LicenseDescriptor license : all)
			licenses.putIfAbsent(license.getLicenseName(), license);
		return new ArrayList<>(licenses.values());
	}

	@Override
	public boolean isSupported() {
		IInstallMode mode = Installer.getDefault().getInstallManager().getInstallMode();
		return mode.isInstall();
	}
}
