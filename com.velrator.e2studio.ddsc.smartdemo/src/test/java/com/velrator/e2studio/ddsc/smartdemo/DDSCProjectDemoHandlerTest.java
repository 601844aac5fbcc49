/*
 * Runs two DDSCProjectDemoHandler wizard steps on real widgets through UiThread: picking a project
 * type row in a table, and waiting for the wizard shell by its title.
 */
package com.velrator.e2studio.ddsc.smartdemo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velrator.e2studio.common.ui.smartdemo.UiThread;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.utils.SWTBotPreferences;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The steps on the project wizard: the template table and the wizard shell. */
class DDSCProjectDemoHandlerTest {

	/**
	 * A regex: the escaped plus signs match the literal "C/C++" in item ids and shell titles.
	 */
	private static final String RA_PROJECT = "Renesas RA C/C\\+\\+ Project"; //$NON-NLS-1$

	private final Shell shell = UiThread.shell();

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	@Test
	void selectsTheFirstRowWhoseIdMatches() throws Exception {
		Table table = new Table(shell, SWT.MULTI | SWT.BORDER);
		new TableItem(table, SWT.NONE).setText("no id");
		for (String id : new String[] { "Renesas Synergy C/C++ Project", "Renesas RA C/C++ Project", "Renesas RA C/C++ Project" }) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(id);
			// The id is the item's data under SWTBot's default key. The first row has none, and
			// two rows share the RA id.
			item.setData(SWTBotPreferences.DEFAULT_KEY, id);
		}
		UiThread.open(shell);

		UiThread.apply(DDSCProjectDemoHandler.selectAndHighLightProjectType(RA_PROJECT, 0));

		// Row 2 is the first of the two matching rows, and it is the only row selected.
		assertArrayEquals(new int[] { 2 }, table.getSelectionIndices());
	}

	@Test
	void selectShellWaitsForTheWizardShellAndTimesOutWithoutIt() throws Exception {
		UiThread.open(shell);
		Shell wizard = new Shell(shell);
		// The wizard appears half a second after the step starts, opened on the UI thread that
		// UiThread.call pumps, so the step has to wait for it.
		UiThread.display().timerExec(500, () -> {
			wizard.setText("Renesas RA C/C++ Project");
			wizard.open();
		});

		UiThread.apply(DDSCProjectDemoHandler.selectShell(RA_PROJECT, 0));

		wizard.dispose();
		// With the wizard gone, the wait times out and the bot's WidgetNotFoundException comes
		// through unchanged.
		assertThrows(WidgetNotFoundException.class, () -> UiThread.apply(DDSCProjectDemoHandler.selectShell(RA_PROJECT, 0)));
	}
}
