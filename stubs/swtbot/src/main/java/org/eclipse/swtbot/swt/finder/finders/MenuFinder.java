/* Part of the SWTBot stand-in (org.eclipse.swtbot.*): finds menu items, written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.finders;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.hamcrest.Matcher;

/**
 * Finds menu items. A menu is filled the way SWT does before it opens: by sending it {@code SWT.Show}, on which menu
 * managers (JFace, the workbench) create or update their items.
 */
public class MenuFinder {

	/** The matching items of {@code menu}, and of all its sub-menus when {@code recursive}, in menu order. */
	public List<MenuItem> findMenus(Menu menu, Matcher<MenuItem> matcher, boolean recursive) {
		return UIThreadRunnable.syncExec(() -> {
			List<MenuItem> found = new ArrayList<>();
			collect(menu, matcher, recursive, found);
			return found;
		});
	}

	private static void collect(Menu menu, Matcher<MenuItem> matcher, boolean recursive, List<MenuItem> found) {
		if (menu == null || menu.isDisposed()) {
			return;
		}
		if ((menu.getStyle() & SWT.BAR) == 0) {
			menu.notifyListeners(SWT.Show, new Event());
		}
		for (MenuItem item : menu.getItems()) {
			if (matcher.matches(item)) {
				found.add(item);
			}
			if (recursive) {
				collect(item.getMenu(), matcher, true, found);
			}
		}
	}
}
