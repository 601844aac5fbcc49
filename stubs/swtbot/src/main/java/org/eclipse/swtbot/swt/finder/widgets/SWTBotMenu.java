/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotMenu), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.finders.MenuFinder;
import org.eclipse.swtbot.swt.finder.matchers.WithText;
import org.eclipse.swtbot.swt.finder.waits.WaitForObjectCondition;
import org.hamcrest.Matcher;
import org.hamcrest.SelfDescribing;

/** A menu item (of a menu bar, a drop-down or a pop-up menu). */
public class SWTBotMenu extends AbstractSWTBot<MenuItem> {

	public SWTBotMenu(MenuItem w, SelfDescribing description) throws WidgetNotFoundException {
		super(w, description);
	}

	/** The {@code index}-th item named {@code menuName} in this item's sub-menu (and in its sub-menus when {@code recursive}). */
	public SWTBotMenu menu(String menuName, boolean recursive, int index) {
		return find(syncExec(() -> widget.getMenu()), menuName, recursive, index);
	}

	static SWTBotMenu find(Menu menu, String menuName, boolean recursive, int index) {
		Matcher<MenuItem> matcher = WithText.withText(menuName);
		WaitForObjectCondition<MenuItem> condition = new WaitForObjectCondition<MenuItem>(matcher) {
			@Override
			protected List<MenuItem> findMatches() {
				List<MenuItem> found = new MenuFinder().findMenus(menu, matcher, recursive);
				return found.size() > index ? found : Collections.emptyList();
			}
		};
		new SWTBot().waitUntil(condition);
		return new SWTBotMenu(condition.getAllMatches().get(index), matcher);
	}

	/** Chooses the item as a click would: open menus close, a check item flips, a radio item is set; then Selection. */
	@Override
	public SWTBotMenu click() {
		// Chooses the item even when it is disabled, unlike SWTBot, which first waits until the
		// item is enabled.
		syncExec(() -> {
			for (Menu menu = widget.getParent(); menu != null && (menu.getStyle() & SWT.BAR) == 0; menu = menu.getParentMenu()) {
				menu.setVisible(false);
			}
			if ((widget.getStyle() & SWT.CHECK) != 0) {
				widget.setSelection(!widget.getSelection());
			} else if ((widget.getStyle() & SWT.RADIO) != 0) {
				widget.setSelection(true);
			}
			notify(SWT.Arm, widget, null);
			notify(SWT.Selection, widget, null);
		});
		return this;
	}
}
