/*
 * Checks how ViewHandler.findTreeItem searches SWTBot tree items: by text ignoring case and
 * surrounding spaces, at any depth, or by regex when asked. It expands the path to what it finds
 * and returns null when nothing matches.
 */
package com.velrator.e2studio.common.ui.smartdemo.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.e2studio.common.ui.smartdemo.UiThread;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTree;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTreeItem;
import org.junit.jupiter.api.Test;

class ViewHandlerTest {

	private static TreeItem item(Object parent, String text) {
		TreeItem item = parent instanceof Tree ? new TreeItem((Tree) parent, SWT.NONE) : new TreeItem((TreeItem) parent, SWT.NONE);
		item.setText(text);
		return item;
	}

	@Test
	void findTreeItemMatchesTextOrRegexAtAnyDepth() throws Exception {
		Shell shell = UiThread.shell();
		Tree tree = new Tree(shell, SWT.BORDER);
		item(tree, "C/C++ Application");
		TreeItem group = item(tree, "Renesas GDB Hardware Debugging");
		item(group, "blinky Debug");
		TreeItem flat = item(group, "demo_0 Debug_Flat");
		TreeItem inner = item(item(flat, "Source"), " Startup ");
		UiThread.open(shell);
		try {
			// The bot items are read on the bot thread, as are all the later bot calls.
			SWTBotTreeItem[] items = UiThread.call(() -> new SWTBotTree(tree).getAllItems());
			assertEquals(group, UiThread.call(() -> ViewHandler.findTreeItem("renesas gdb hardware debugging", items)).widget);
			assertEquals(inner, UiThread.call(() -> ViewHandler.findTreeItem("Startup", items)).widget);
			// Finding the third-level item expanded both of its ancestors.
			assertTrue(group.getExpanded() && flat.getExpanded());
			assertEquals(flat, UiThread.call(() -> ViewHandler.findTreeItem("demo_\\d+ Debug.*", true, items)).widget);
			// Without the flag the pattern is taken as plain text, so it matches nothing.
			assertNull(UiThread.call(() -> ViewHandler.findTreeItem("demo_\\d+ Debug.*", items)));
			// "Debug" is only part of some item texts, and partial text does not match.
			assertNull(UiThread.call(() -> ViewHandler.findTreeItem("Debug", items)));
		} finally {
			shell.dispose();
		}
	}
}
