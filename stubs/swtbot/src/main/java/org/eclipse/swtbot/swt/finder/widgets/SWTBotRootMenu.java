/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotRootMenu), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;

/** A whole menu (e.g. a pop-up menu), to look up its items. */
public class SWTBotRootMenu extends AbstractSWTBot<Menu> {

	public SWTBotRootMenu(Menu w) throws WidgetNotFoundException {
		super(w);
	}

	/** The {@code index}-th item named {@code menuName} in this menu (and in its sub-menus when {@code recursive}). */
	public SWTBotMenu menu(String menuName, boolean recursive, int index) {
		return SWTBotMenu.find(widget, menuName, recursive, index);
	}
}
