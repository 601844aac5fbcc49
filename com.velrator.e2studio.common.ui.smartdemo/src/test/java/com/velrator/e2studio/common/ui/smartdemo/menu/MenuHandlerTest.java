/*
 * Drives each MenuHandler demo step against real SWT widgets in one shell. The step runs on a bot
 * thread through UiThread while this thread pumps events, and the test then checks the widget
 * state or the events its listeners recorded. Steps that cannot carry on are expected to throw
 * DemoException with the message the user would see.
 */
package com.velrator.e2studio.common.ui.smartdemo.menu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velrator.e2studio.common.ui.smartdemo.DemoException;
import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;

import com.velrator.e2studio.common.ui.smartdemo.UiThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MenuHandlerTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets a fresh shell. AfterEach
	 * disposes it, so one test's widgets are not found by the next test's search.
	 */
	private final Shell shell = UiThread.shell();

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	private static MenuItem item(Menu menu, int style, String text) {
		MenuItem item = new MenuItem(menu, style);
		// A null text leaves the item without one, which is how the separators below are built.
		if (text != null) {
			item.setText(text);
		}
		return item;
	}

	@Test
	void openMenuWalksTheMenuBarByKeysAndFiresTheItem() throws Exception {
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		item(bar, SWT.CASCADE, "&File").setMenu(new Menu(shell, SWT.DROP_DOWN));
		MenuItem run = item(bar, SWT.CASCADE, "&Run");
		Menu runMenu = new Menu(shell, SWT.DROP_DOWN);
		run.setMenu(runMenu);
		item(runMenu, SWT.PUSH, "Run &Last");
		item(runMenu, SWT.SEPARATOR, null);
		MenuItem debugAs = item(runMenu, SWT.CASCADE, "Debug &As");
		Menu debugMenu = new Menu(shell, SWT.DROP_DOWN);
		debugAs.setMenu(debugMenu);
		item(debugMenu, SWT.PUSH, "&Local");
		item(debugMenu, SWT.SEPARATOR, null);
		MenuItem target = item(debugMenu, SWT.PUSH, "De&bug Configurations...\tCtrl+F11");
		List<String> fired = new ArrayList<>();
		// Listeners also go on the first item of each menu, not only on the target. The
		// single-entry check at the end therefore also shows that no other item was fired.
		for (MenuItem item : new MenuItem[] { runMenu.getItem(0), debugMenu.getItem(0), target }) {
			item.addListener(SWT.Selection, e -> fired.add(((MenuItem) e.widget).getText()));
		}
		UiThread.open(shell);

		List<Integer> steps = new ArrayList<>();
		// findSteps needs the bot, so it runs on the bot thread; the target is found by a
		// recursive search that starts at the Run menu.
		UiThread.call(() -> {
			MenuHandler.findSteps(new SWTWorkbenchBot().menu("Run").menu("Debug Configurations...", true, 0), steps);
			return null;
		});
		// One entry is expected per menu level, each 1. Counting past the separators, each level's
		// item is second in its menu: Run follows File, Debug As follows Run Last, and the target
		// follows Local.
		assertEquals(Arrays.asList(1, 1, 1), steps);

		UiThread.apply(MenuHandler.openMenu("Run", 'R', "Debug Configurations...", 0, 100));
		// The selection can arrive after the step returns, so events are pumped up to 200 times 10
		// ms, about two seconds, stopping as soon as anything fires.
		for (int i = 0; i < 200 && fired.isEmpty(); i++) {
			UiThread.pump(10);
		}
		assertEquals(Arrays.asList(target.getText()), fired);
	}

	private static Group group(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout());
		return group;
	}

	/**
	 * UiThread.apply rethrows the bot thread's exception, so the DemoException and its message
	 * reach this assertion.
	 */
	private static void assertStops(String message, IDemoStep step) {
		assertEquals(message, assertThrows(DemoException.class, () -> UiThread.apply(step)).getMessage());
	}

	@Test
	void typeTextFillsTheTextAtTheIndex() throws Exception {
		Text first = new Text(shell, SWT.BORDER);
		Text second = new Text(shell, SWT.BORDER);
		List<String> typed = new ArrayList<>();
		first.addListener(SWT.Modify, e -> typed.add(first.getText()));
		UiThread.open(shell);

		UiThread.apply(MenuHandler.typeText(0, "abc", 0));
		assertEquals("abc", first.getText());
		assertEquals("", second.getText());
		// Only the last three Modify events are compared, one per typed character, so any earlier
		// events do not affect the check.
		assertEquals(Arrays.asList("a", "ab", "abc"), typed.subList(typed.size() - 3, typed.size()));
	}

	@Test
	void highlightClickClicksAnEnabledButtonOnly() throws Exception {
		Button finish = new Button(shell, SWT.PUSH);
		// The step is given plain "Finish", so its lookup has to match past the mnemonic
		// ampersand.
		finish.setText("&Finish");
		Button next = new Button(shell, SWT.PUSH);
		next.setText("Next");
		next.setEnabled(false);
		List<Object> clicked = new ArrayList<>();
		finish.addListener(SWT.Selection, e -> clicked.add(e.widget));
		next.addListener(SWT.Selection, e -> clicked.add(e.widget));
		UiThread.open(shell);

		UiThread.apply(MenuHandler.highlightClick("Finish"));
		assertEquals(Arrays.asList(finish), clicked);
		// A disabled button stops the demo with a message and is not clicked, which leaves the
		// click count at one.
		assertStops("Next is not enabled to continue", MenuHandler.highlightClick("Next"));
		assertEquals(1, clicked.size());
	}

	@Test
	void selectTreeItemSelectsANestedItem() throws Exception {
		Tree tree = new Tree(shell, SWT.BORDER);
		TreeItem project = new TreeItem(tree, SWT.NONE);
		project.setText("blinky");
		// The target sits two levels deep under parents that were never expanded, so the step has
		// to find it below the top row.
		TreeItem src = new TreeItem(project, SWT.NONE);
		src.setText("src");
		TreeItem main = new TreeItem(src, SWT.NONE);
		main.setText("hal_entry.c");
		List<Object> selected = new ArrayList<>();
		tree.addListener(SWT.Selection, e -> selected.add(e.item));
		UiThread.open(shell);

		UiThread.apply(MenuHandler.selectTreeItem("hal_entry.c", 10));
		assertArrayEquals(new TreeItem[] { main }, tree.getSelection());
		// Besides setting the selection, the step must make the tree send a Selection event for
		// the item, as a user click would.
		assertEquals(main, selected.get(selected.size() - 1));
		assertStops("Unable to find tree item: main.c", MenuHandler.selectTreeItem("main.c", 10));
	}

	@Test
	void selectComboPicksTheValueInTheGroupsCombo() throws Exception {
		String[] devices = { "R7FA2A1AB", "R7FA6M3AH" };
		// This combo outside the group holds the same devices. Its empty text afterwards shows
		// that the step looked only inside the "Device Selection" group.
		Combo outside = new Combo(shell, SWT.READ_ONLY);
		outside.setItems(devices);
		Group group = group(shell, "Device Selection");
		new Combo(group, SWT.READ_ONLY).setItems("Board A", "Board B");
		Combo device = new Combo(group, SWT.READ_ONLY);
		device.setItems(devices);
		List<String> picked = new ArrayList<>();
		device.addListener(SWT.Selection, e -> picked.add(device.getText()));
		UiThread.open(shell);

		// Index 1 is the second combo in the group, the device combo, not the board combo before
		// it.
		UiThread.apply(MenuHandler.selectCombo("Device Selection", 1, "R7FA6M3AH", 0));
		assertEquals(Arrays.asList("R7FA6M3AH"), picked);
		assertEquals("", outside.getText());
		assertStops("Unable to find item in combobox: R7FA8M1AH", MenuHandler.selectCombo("Device Selection", 1, "R7FA8M1AH", 0));
	}

	@Test
	void selectLabelAndClickClicksTheLabelInTheGroup() throws Exception {
		// This same-text label outside the group is a wrong match the step has to skip.
		new Label(shell, SWT.NONE).setText("Blinky");
		Group group = group(shell, "Project Template Selection");
		new Label(group, SWT.NONE).setText("Bare Metal - Minimal");
		Label blinky = new Label(group, SWT.NONE);
		blinky.setText("Blinky");
		List<Integer> mouse = new ArrayList<>();
		blinky.addListener(SWT.MouseDown, e -> mouse.add(e.button));
		blinky.addListener(SWT.MouseUp, e -> mouse.add(e.button));
		UiThread.open(shell);

		UiThread.apply(MenuHandler.selectLabelAndClick("Project Template Selection", "Blinky", 0));
		// Button 1 on both down and up is a left click.
		assertEquals(Arrays.asList(1, 1), mouse);
	}

	@Test
	void selectTableItemAndClickSelectsTheRowContainingTheText() throws Exception {
		Table table = new Table(group(shell, "Boards"), SWT.BORDER | SWT.FULL_SELECTION);
		new TableColumn(table, SWT.NONE);
		new TableColumn(table, SWT.NONE);
		new TableItem(table, SWT.NONE).setText(new String[] { "EK-RA2A1", "Evaluation Kit" });
		// RA6M3 appears only inside the second cell of row 1, "Kit for EK-RA6M3". The step
		// therefore matches part of a cell's text and does not look only at the first column.
		new TableItem(table, SWT.NONE).setText(new String[] { "Custom", "Kit for EK-RA6M3" });
		UiThread.open(shell);

		UiThread.apply(MenuHandler.selectTableItemAndClick("Boards", "RA6M3", 0));
		assertEquals(1, table.getSelectionIndex());
		assertStops("Unable to find selected entry in the script", MenuHandler.selectTableItemAndClick("Boards", "RA8M1", 0));
	}
}
