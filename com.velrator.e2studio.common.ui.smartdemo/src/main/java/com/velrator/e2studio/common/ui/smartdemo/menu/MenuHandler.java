package com.velrator.e2studio.common.ui.smartdemo.menu;

import com.velrator.e2studio.common.ui.smartdemo.AbstractDemo;
import com.velrator.e2studio.common.ui.smartdemo.DemoException;
import com.velrator.e2studio.common.ui.smartdemo.DemoHandler;
import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;
import com.velrator.e2studio.common.ui.smartdemo.views.ViewHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.keyboard.Keystrokes;
import org.eclipse.swtbot.swt.finder.matchers.InGroup;
import org.eclipse.swtbot.swt.finder.matchers.WidgetMatcherFactory;
import org.eclipse.swtbot.swt.finder.matchers.WithText;
import org.eclipse.swtbot.swt.finder.widgets.AbstractSWTBot;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotButton;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotCombo;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotLabel;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotMenu;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTable;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTree;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTreeItem;
import org.hamcrest.Matcher;
import org.hamcrest.SelfDescribing;

/**
 * Provides widget interactions methods using {@link AbstractDemo}.
 */
public class MenuHandler {

	/** MAC OS Menu bar adjust slide */
	private static final int MAC_OS_MENU_SLIDE_ADJUST = 2;

	private MenuHandler() {
		super();
	}

	/**
	 * Provides steps to select a menu item i.e. root menu item followed by sub menu item. The menu is traversed with
	 * keyboard steps down to the item.
	 *
	 * @param rootMenuText name of root menu item
	 * @param mnemonic mnemonic char
	 * @param menuItemText name of menu item
	 * @param index index of the menu item if there are same menu item names
	 * @param delayInMilliSed delay in milliseconds in between each step
	 *
	 * @return {@link IDemoStep} which will carry out the given step forward.
	 */
	public static IDemoStep openMenu(@NonNull String rootMenuText, char mnemonic, @NonNull String menuItemText,
			int index, int delayInMilliSed) {
		// The root menu and item are located by text only to work out their positions; the
		// selection itself is made with keystrokes. index picks among items with the same text.
		return new AbstractDemo() {
			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				stepMenuItems(rootMenuText, mnemonic, menuItemText, index, delayInMilliSed, bot);
				super.apply(bot);
			}

			private void stepMenuItems(String rootMenuText, char mnemonic, String menuItemText, int index,
					int delayInMilliSed, SWTWorkbenchBot bot) {
				final SWTBotMenu botRootMenu = bot.menu(rootMenuText);
				final SWTBotMenu botMenuItem = botRootMenu.menu(menuItemText, true, index);
				List<Integer> menuIndex = new ArrayList<>();
				findSteps(botMenuItem, menuIndex);
				// Keys are pressed only when the path holds the root position plus at least one
				// item position; otherwise the step does nothing.
				if (menuIndex.size() > 1) {
					doMenuSteps(mnemonic, delayInMilliSed, bot, botRootMenu, menuIndex);
				}
			}

		};
	}

	/**
	 * Provides step to type the text
	 *
	 * @param index control index in the container where control is located in a container
	 * @param value the value to set the text to
	 * @param delayInMilliSed delay in milliseconds in between each step
	 *
	 * @return {@link IDemoStep} which will carry out the given step forward.
	 */
	public static IDemoStep typeText(int index, @NonNull String value, int delayInMilliSed) {
		// Types the value one prefix at a time into the index-th text field. For example, "abc"
		// sets "", "a", "ab", "abc": four writes, each after a delay, each given a 15000 ms
		// timeout.
		return new AbstractDemo() {
			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				for (int i = 0; i <= value.length(); i++) {
					bot.sleep(delayInMilliSed);
					final int endIndex = i;
					bot.performWithTimeout(() -> bot.text(index).setText(value.substring(0, endIndex)), 15000);
				}
				super.apply(bot);
			}
		};

	}

	/**
	 * Provides step to type the text
	 *
	 * @param textBoxName name of the textbox control
	 * @param value the value to set the text to
	 * @param delayInMilliSed delay in milliseconds in between each step
	 *
	 * @return {@link IDemoStep} which will carry out the given step forward.
	 */
	public static IDemoStep typeText(@NonNull String textBoxName, @NonNull String value, int delayInMilliSed) {
		// Same prefix typing, but the field is found by its label and no timeout is set on the
		// writes.
		return new AbstractDemo() {
			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				for (int i = 0; i <= value.length(); i++) {
					bot.sleep(delayInMilliSed);
					bot.text(textBoxName).setText(value.substring(0, i));
				}
				super.apply(bot);
			}
		};

	}

	/**
	 * Provides step to highlight the button and click on the button
	 *
	 * @param buttonName name of the button in dialog
	 *
	 * @return {@link IDemoStep} which will carry out the given step forward.
	 */
	public static IDemoStep highlightClick(final @NonNull String buttonName) {
		// A disabled button raises DemoException before any highlight, so nothing flashes for it.
		return new AbstractDemo() {
			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				final SWTBotButton swtBotButton = bot.button(buttonName);
				final Button button = swtBotButton.widget;
				Boolean isEnabled = UIThreadRunnable.syncExec(button::isEnabled);
				if (!isEnabled)
					throw new DemoException(buttonName + " is not enabled to continue"); //$NON-NLS-1$
				DemoHandler.highlightControl(button, bot);
				swtBotButton.click();
				super.apply(bot);
			}
		};
	}

	/**
	 * Provides step to highlight select the tree item
	 *
	 * @param treeItemText name of the tree item
	 * @param delayInMilliSed delay in milliseconds in between each step
	 *
	 * @return {@link IDemoStep} which will carry out the given step forward.
	 */
	public static IDemoStep selectTreeItem(@NonNull String treeItemText, int delayInMilliSed) {
		return new AbstractDemo() {
			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				final SWTBotTree swtBotTree = bot.tree();
				// Unlike the debug dialog steps, a missing item here stops the run with
				// DemoException.
				final SWTBotTreeItem treeItem = ViewHandler.findTreeItem(treeItemText, swtBotTree.getAllItems());
				if (treeItem == null)
					throw new DemoException("Unable to find tree item: " + treeItemText); //$NON-NLS-1$
				treeItem.select();
				Rectangle rect = UIThreadRunnable.syncExec(treeItem.widget::getBounds);
				DemoHandler.highlightControlWithText(bot, swtBotTree.widget, rect, "", delayInMilliSed); //$NON-NLS-1$
				super.apply(bot);
			}
		};
	}

	/**
	 * Add a wait period.
	 *
	 * @param milliSec number of milli seconds to wait
	 * @return {@link IDemoStep} which will carry out the given step forward.
	 */
	public static IDemoStep delay(int milliSec) {
		return new AbstractDemo() {

			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				bot.sleep(milliSec);
				super.apply(bot);
			}
		};
	}

	/**
	 * Combo whose click is performed at the centre of the widget.
	 */
	public static class SwtComboClickable extends SWTBotCombo {

		@Override
		public AbstractSWTBot<Combo> click() {
			syncExec(() -> {
				final Rectangle location = absoluteLocation();
				// Clicks the centre of the combo: bounds x=100, width=60, y=40, height=20 give
				// (130, 50).
				click(location.x + location.width / 2, location.y + location.height / 2, true);
			});
			return this;
		}

		/**
		 * Constructor.
		 *
		 * @param w A Combo
		 * @throws WidgetNotFoundException if the {@link Combo} is <code>null</code> or widget is disposed.
		 */
		public SwtComboClickable(final Combo w) throws WidgetNotFoundException {
			super(w);
		}

		/**
		 * Constructor.
		 *
		 * @param w A {@link Combo}
		 * @param matcher The matcher that describes how this widget was found (used for error reporting)
		 * @throws WidgetNotFoundException if the {@link Combo} is <code>null</code> or widget is disposed.
		 */
		public SwtComboClickable(final Combo w, final SelfDescribing matcher) throws WidgetNotFoundException {
			super(w, matcher);
		}

	}

	/**
	 * Provides step to select text in combobox
	 *
	 * @param groupName name of the group the control is located in
	 * @param index control index in the container where control is located in a container
	 * @param selectedValue value to select in the combo
	 * @param delayInMilliSed delay in milliseconds in between each step
	 *
	 * @return {@link IDemoStep} which will carry out the given step forward.
	 */
	public static IDemoStep selectCombo(@NonNull String groupName, int index, @NonNull String selectedValue,
			int delayInMilliSed) {
		// The combo is the index-th Combo inside the named group. The value is checked against its
		// items before anything is shown, so an absent value fails without a highlight.
		return new AbstractDemo() {
			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				Matcher<Combo> matcher = WidgetMatcherFactory.allOf(WidgetMatcherFactory.widgetOfType(Combo.class),
						InGroup.inGroup(groupName));

				final SwtComboClickable swtCombo = new SwtComboClickable(bot.widget(matcher, index), matcher);

				Boolean itemFound = UIThreadRunnable.syncExec(() -> {
					return Arrays.asList(swtCombo.widget.getItems()).contains(selectedValue);
				});
				if (!itemFound) {
					throw new DemoException("Unable to find item in combobox: " + selectedValue);
				}
				bot.sleep(delayInMilliSed);
				DemoHandler.highlightControl(swtCombo.widget, bot);
				bot.sleep(delayInMilliSed);
				// Selection comes only after the highlight and a delay, so viewers see which combo
				// changes.
				swtCombo.setSelection(selectedValue);
				bot.sleep(delayInMilliSed);
				super.apply(bot);
			}
		};
	}

	/**
	 * Provides step to highlight and click a label
	 *
	 * @param groupName name of the group the control is located in
	 * @param selectedText text of the label to click
	 * @param delayInMilliSed delay in milliseconds in between each step
	 *
	 * @return {@link IDemoStep} which will carry out the given step forward.
	 */
	public static IDemoStep selectLabelAndClick(@NonNull String groupName, @NonNull String selectedText,
			int delayInMilliSed) {
		return new AbstractDemo() {
			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				// Only the first label in the group whose text equals selectedText is used.
				Matcher<Label> matcher = WidgetMatcherFactory.allOf(WidgetMatcherFactory.widgetOfType(Label.class),
						WithText.withText(selectedText), InGroup.inGroup(groupName));
				final SWTBotLabel swtBotControl = new SWTBotLabel(bot.widget(matcher, 0));
				bot.sleep(delayInMilliSed);
				DemoHandler.highlightControl(swtBotControl.widget, bot);
				bot.sleep(delayInMilliSed);
				swtBotControl.click();
				bot.sleep(delayInMilliSed);
				super.apply(bot);
			}
		};
	}

	/**
	 * Provides step to select text in table
	 *
	 * @param groupName name of the group the control is located in
	 * @param selectedTextPattern text to select in the table
	 * @param delayInMilliSed delay in milliseconds in between each step
	 *
	 * @return {@link IDemoStep} which will carry out the given step forward.
	 */
	public static IDemoStep selectTableItemAndClick(@NonNull String groupName, @NonNull String selectedTextPattern,
			int delayInMilliSed) {
		return new AbstractDemo() {
			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				@SuppressWarnings("unchecked")
				Matcher<Table> matcher = WidgetMatcherFactory.allOf(WidgetMatcherFactory.widgetOfType(Table.class),
						InGroup.inGroup(groupName));
				final SWTBotTable table = new SWTBotTable(bot.widget(matcher, 0)) {
					@Override
					public int searchText(String text) {
						final int columnCount = columnCount();
						return syncExec(() -> {
							TableItem[] items = widget.getItems();
							for (int i = 0; i < items.length; i++) {
								TableItem tableItem = items[i];
								for (int column = 0; column < columnCount; column++) {
									if (tableItem.getText(column).contains(text))
										return i;
								}
							}
							return -1;
						});
					}
				};
				// The table flashes before the search, so it is highlighted even when the entry is
				// then not found.
				DemoHandler.highlightControl(table.widget, bot);
				bot.sleep(delayInMilliSed);
				final int index = table.searchText(selectedTextPattern);
				if (index != -1) {
					table.select(new int[] {index});
					bot.sleep(delayInMilliSed);
					super.apply(bot);
				} else {
					throw new DemoException("Unable to find selected entry in the script");
				}
			}
		};
	}

	/**
	 * Finds the steps required to click (index of the menu item to be selected)
	 *
	 * @param botMenuItem menu item to be selected
	 * @param menuIndex gets the indexes of the menu items
	 */
	public static void findSteps(SWTBotMenu botMenuItem, List<Integer> menuIndex) {
		// Builds the keyboard path from the menu bar down, inserting each level's position at the
		// front. A position counts only the non-separator entries before the target. For example,
		// an item listed fourth with one separator above it gets 2, and with its root at bar
		// position 5 the path is [5, 2].
		Display.getDefault().syncExec(() -> {
			MenuItem menuItem = botMenuItem.widget;
			Menu menu = menuItem.getParent();
			while (menu != null) {
				int j = 0;
				for (int i = 0; i < menu.getItems().length; i++) {
					MenuItem entry = menu.getItems()[i];
					if (entry.equals(menuItem)) {
						menuIndex.add(0, j);
					} else if ((entry.getStyle() & SWT.SEPARATOR) != SWT.SEPARATOR) {
						j++;
					}
				}
				// Moves one level up. The menu bar has no parent menu, so the loop ends after
				// recording the root's position.
				menuItem = menu.getParentItem();
				menu = menu.getParentMenu();
			}
		});
	}

	/**
	 * Perform the steps required to select menu item
	 *
	 * @param mnemonic mnemonic char
	 * @param delayInMilliSed delay in milliseconds in between each step
	 * @param bot {@link SWTWorkbenchBot}
	 * @param botRootMenu the root menu item
	 * @param menuIndex list of index's of selected menu items, the root menu defined first
	 */
	private static void doMenuSteps(char mnemonic, int delayInMilliSed, SWTWorkbenchBot bot, SWTBotMenu botRootMenu,
			List<Integer> menuIndex) {
		// Activate the menu bar traversal mechanism which allows root menu items to be selected
		if ("macosx".equals(Platform.getOS())) { //$NON-NLS-1$
			// On macOS, Ctrl+F2 focuses the menu bar. RIGHT is then pressed root index plus
			// MAC_OS_MENU_SLIDE_ADJUST times (root index 5 gives 7 presses), and DOWN opens that
			// menu.
			botRootMenu.pressShortcut(Keystrokes.CTRL, Keystrokes.F2);
			bot.sleep(delayInMilliSed);
			for (int i = 0; i < menuIndex.get(0) + MAC_OS_MENU_SLIDE_ADJUST; i++) {
				botRootMenu.pressShortcut(Keystrokes.RIGHT);
				bot.sleep(delayInMilliSed);
			}
			botRootMenu.pressShortcut(Keystrokes.DOWN);
			bot.sleep(delayInMilliSed);
		} else {
			// Elsewhere, Alt plus the mnemonic opens the root menu directly, so the mnemonic must
			// belong to rootMenuText and the root index is not used.
			botRootMenu.pressShortcut(SWT.ALT, mnemonic);
			bot.sleep(delayInMilliSed);
		}
		// The root entry is dropped because the root menu is already open; what remains is one
		// index per level.
		menuIndex.remove(0);
		// Go through the menu's downwards and select the menu items from 'menuIndex'
		for (int j = 0; j < menuIndex.size(); j++) {
			// At each level DOWN is pressed index times, and RIGHT opens the next submenu except
			// at the last level. For example, [2, 1] gives DOWN, DOWN, RIGHT, DOWN, then Enter.
			for (int i = 0; i < menuIndex.get(j); i++) {
				botRootMenu.pressShortcut(Keystrokes.DOWN);
				bot.sleep(delayInMilliSed);
			}

			if (j + 1 < menuIndex.size()) {
				botRootMenu.pressShortcut(Keystrokes.RIGHT);
				bot.sleep(delayInMilliSed);
			}
		}
		bot.sleep(delayInMilliSed);
		botRootMenu.pressShortcut(Keystrokes.CR);
	}
}
