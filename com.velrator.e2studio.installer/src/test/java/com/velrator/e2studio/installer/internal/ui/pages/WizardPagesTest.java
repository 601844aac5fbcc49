/*
 * Creates the device family wizard page in a plain SWT shell after giving the install manager a
 * two-family config, then ticks the first family's check box as a user would. The item found
 * before the click must still be alive afterwards and report itself selected.
 */
package com.velrator.e2studio.installer.internal.ui.pages;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.velrator.e2studio.installer.internal.E2InstallManager;
import com.velrator.e2studio.installer.internal.config.E2InstallerConfig;
import com.velrator.e2studio.installer.internal.ui.ComponentListItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The installer's own wizard pages, created as the wizard creates them. */
class WizardPagesTest {

	/**
	 * JUnit makes a new instance, and so a new shell, for each test; dispose releases it after
	 * each one.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	/**
	 * Depth-first walk in child order that collects ComponentListItem controls without descending
	 * into them.
	 */
	private static void collectItems(Control control, List<ComponentListItem> items) {
		if (control instanceof ComponentListItem item)
			items.add(item);
		else if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				collectItems(child, items);
	}

	@Test
	void checkingADeviceFamilyKeepsTheListOfFamilies() {
		E2InstallManager.getInstance().setInstallerConfig(new Gson().fromJson(
				"{ \"deviceFamilies\": { \"ra\": { \"name\": \"RA family\" }, \"rx\": { \"name\": \"RX family\" } } }",
				E2InstallerConfig.class));
		new DeviceFamilyPage("families", "Device Families", null).createControl(shell);
		List<ComponentListItem> items = new ArrayList<>();
		collectItems(shell, items);

		// The item's first child is taken to be its check box; the cast fails if the item's layout
		// changes.
		Button check = (Button) items.get(0).getChildren()[0];
		check.setSelection(true);
		// setSelection fires no event in SWT, so the Selection event is sent by hand to run the
		// page's listener.
		check.notifyListeners(SWT.Selection, null);

		// The item from before the click must not have been disposed by the listener.
		assertFalse(items.get(0).isDisposed());
		assertTrue(items.get(0).isSelected());
	}
}
