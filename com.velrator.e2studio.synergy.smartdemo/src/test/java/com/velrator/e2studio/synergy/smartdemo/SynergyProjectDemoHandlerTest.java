/*
 * Builds a three-row table in a shell from UiThread, opens it, applies the step returned by
 * SynergyProjectDemoHandler.selectAndHighLightProjectType and expects only the row at index 1 to
 * end up selected.
 */
package com.velrator.e2studio.synergy.smartdemo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.velrator.e2studio.common.ui.smartdemo.UiThread;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/** The Synergy wizard step picks the project type by its row index, not by id. */
class SynergyProjectDemoHandlerTest {

	@Test
	void selectsTheProjectTypeRowByIndex() throws Exception {
		Shell shell = UiThread.shell();
		try {
			// SWT.MULTI allows several selected rows, so the assertion also checks that exactly
			// one row is selected.
			Table table = new Table(shell, SWT.MULTI | SWT.BORDER);
			for (String type : new String[] { "Synergy C Executable Project", "Synergy C Library Project", "Synergy C++ Project" }) {
				new TableItem(table, SWT.NONE).setText(type);
			}
			UiThread.open(shell);

			// The second argument is the one SmartDemoExample fills with its step delay; 0 keeps
			// the test fast.
			UiThread.apply(SynergyProjectDemoHandler.selectAndHighLightProjectType(1, 0));

			assertArrayEquals(new int[] { 1 }, table.getSelectionIndices());
		} finally {
			// Disposing in finally frees the shell even when the assertion fails.
			shell.dispose();
		}
	}
}
