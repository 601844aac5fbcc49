/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.finders.EventContextMenuFinder), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.finders;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.waits.ICondition;
import org.hamcrest.Matcher;

/**
 * Finds the items of a pop-up menu that the application opens itself (a context or drop-down menu): while registered,
 * it records every menu shown ({@code SWT.Show}, seen through a display filter).
 */
public class EventContextMenuFinder extends MenuFinder {

	private final List<Menu> shownMenus = new CopyOnWriteArrayList<>();

	private final Listener recorder = event -> {
		if (event.widget instanceof Menu) {
			shownMenus.add((Menu) event.widget);
		}
	};

	public void register() {
		UIThreadRunnable.syncExec(() -> Display.getDefault().addFilter(SWT.Show, recorder));
	}

	public void unregister() {
		UIThreadRunnable.syncExec(() -> Display.getDefault().removeFilter(SWT.Show, recorder));
	}

	/**
	 * The matching items of the first menu of {@code shell} shown since {@link #register()}, waiting for it up to
	 * {@code SWTBotPreferences.TIMEOUT}; empty when none was shown.
	 */
	public List<MenuItem> findMenus(Shell shell, Matcher<MenuItem> matcher, boolean recursive) {
		Menu[] menu = new Menu[1];
		ICondition shown = new ICondition() {
			@Override
			public boolean test() {
				menu[0] = UIThreadRunnable.syncExec(() -> shownMenus.stream()
						.filter(m -> !m.isDisposed() && m.getShell() == shell).findFirst().orElse(null));
				return menu[0] != null;
			}

			@Override
			public String getFailureMessage() {
				return "No menu was shown"; //$NON-NLS-1$
			}
		};
		try {
			new SWTBot().waitUntil(shown);
		} catch (WidgetNotFoundException e) {
			return Collections.emptyList();
		}
		return findMenus(menu[0], matcher, recursive);
	}
}
