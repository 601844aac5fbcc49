/*
 * Builds SWTBot demo steps that drive an editor's thread and stack sections. The steps highlight
 * and select a thread, open the Properties view through the Window menu, create and name a thread,
 * and add a thread stack from a toolbar drop-down before highlighting its label. Each public
 * method returns an AbstractDemo whose apply finds widgets by type, text and enclosing Section
 * title. It reads bounds on the UI thread through syncExec, highlights with DemoHandler, acts, and
 * ends with super.apply. Steps nest: createNewThreadStack runs selectAndHighLightThreads and then
 * selectThreadStackItem, and createNewThread runs showPropertiesView.
 */
package com.velrator.e2studio.ddsc.smartdemo;

import com.velrator.e2studio.common.ui.smartdemo.AbstractDemo;
import com.velrator.e2studio.common.ui.smartdemo.DemoException;
import com.velrator.e2studio.common.ui.smartdemo.DemoHandler;
import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;
import com.velrator.e2studio.common.ui.smartdemo.InComposite;
import com.velrator.e2studio.common.ui.smartdemo.menu.MenuHandler;
import com.velrator.e2studio.common.ui.smartdemo.views.ViewHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.eclipse.finder.matchers.WithPartId;
import org.eclipse.swtbot.eclipse.finder.widgets.SWTBotView;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.finders.EventContextMenuFinder;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.keyboard.Keystrokes;
import org.eclipse.swtbot.swt.finder.matchers.WidgetMatcherFactory;
import org.eclipse.swtbot.swt.finder.matchers.WidgetOfType;
import org.eclipse.swtbot.swt.finder.matchers.WithRegex;
import org.eclipse.swtbot.swt.finder.matchers.WithText;
import org.eclipse.swtbot.swt.finder.results.Result;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotCanvas;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotMenu;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotRootMenu;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotToolbarPushButton;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTree;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTreeItem;
import org.eclipse.ui.forms.widgets.Section;
import org.hamcrest.Matcher;

public class ThreadsPageHandler{

	/**
	 * Only the static step factories are used, so no instance is ever created.
	 */
	private ThreadsPageHandler() {}
	/**
	 * Section title used by InComposite to locate both the thread tree and the new-thread tool
	 * item.
	 */
	private static final String THREADS = Messages.ThreadsPageHandler_threads_label;

	/**
	 * Highlight the first thread item and select it
	 * @param indices the thread item indices; the first item is always used.
	 * @param delayInMilliSed the delay in milli second
	 */
	public static IDemoStep selectAndHighLightThreads(final int[] indices, final int delayInMilliSed) {
		return new AbstractDemo() {
			public void validate(SWTBot bot) throws DemoException {
				// No validation needed
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);

				// Restricts the Tree match to one nested in the Section titled THREADS; the 0
				// passed to bot.widget takes the first such tree.
				final Matcher<Tree> matcher = WidgetMatcherFactory.allOf(
						WidgetMatcherFactory.widgetOfType(Tree.class),
						InComposite.inParentComposite(THREADS, Section.class));

				final SWTBotTree tree = new SWTBotTree(bot.widget(matcher, 0), matcher);

				// With an empty tree nothing is highlighted or selected, and the step still
				// completes without error.
				if (tree.hasItems()) {
					// SWT widgets may only be read on the UI thread, so the item is fetched inside
					// syncExec, which returns the lambda's value.
					final TreeItem treeItem = UIThreadRunnable.syncExec((Result<TreeItem>) () -> tree.widget.getItem(0));
					final SWTBotTreeItem item = new SWTBotTreeItem(treeItem);
					// Bounds of column 0 are relative to the tree, which is why the tree is passed
					// as the reference control for highlighting.
					Rectangle rect = UIThreadRunnable.syncExec((Result<Rectangle>) () -> item.widget.getBounds(0));
					DemoHandler.highlightControlWithText(bot, tree.widget, rect,
							Messages.ThreadsPageHandler_select_thread_text, delayInMilliSed);

					item.select();
				}
				super.apply(bot);
			}
		};
	}

	public static IDemoStep showPropertiesView(int delayInMilliSed) {
		return new AbstractDemo() {
			public void validate(SWTBot bot) throws DemoException {
				// No validation needed
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				// An empty result means no Properties view is open yet.
				final List<SWTBotView> views = bot.views(WithPartId.withPartId(ViewHandler.PROPERTY_VIEW_ID));

				if (views.isEmpty()) {
					//If properties view is not open, select Properties from the menu.
					MenuHandler
							.openMenu(Messages.ThreadsPageHandler_window_menu_item,
									Messages.ThreadsPageHandler_window_menu_item_mnemonic
											.charAt(0),
									Messages.ThreadsPageHandler_others_menu_item, 0,
									delayInMilliSed)
							.apply(bot);
					// Each sleep gives the opened dialog time to appear before text is typed into
					// its first text field and OK is clicked.
					bot.sleep(delayInMilliSed);
					
					MenuHandler.typeText(0, Messages.ThreadsPageHandler_properties_text, delayInMilliSed).apply(bot);
					bot.sleep(delayInMilliSed);
					MenuHandler.highlightClick(Messages.ThreadsPageHandler_ok_button).apply(bot);
					bot.sleep(delayInMilliSed);
				}
				SWTBotView view = bot
						.viewById(ViewHandler.PROPERTY_VIEW_ID);
				// The view is shown only when it is not already active.
				if (!view.isActive()) {
					view.show();
				}
				super.apply(bot);
			}
		};
	}

	public static IDemoStep createNewThreadStack(final int threadIndex, @NonNull String threadStackName, final int delayInMilliSed) {
		return new AbstractDemo() {
			public void validate(SWTBot bot) throws DemoException {
				// No validation needed
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);

				// Runs the thread selection step inline, so a thread is highlighted and selected
				// before the stacks toolbar button is looked up.
				ThreadsPageHandler.selectAndHighLightThreads(new int[]{threadIndex}, delayInMilliSed).apply(bot);

				// Matches a ToolItem with the new-stack text inside a Section whose whole title
				// matches ".*Stacks", meaning any title ending in "Stacks".
				final Matcher<ToolItem> matcher = WidgetMatcherFactory.allOf(
						WidgetMatcherFactory.widgetOfType(ToolItem.class),
						WithText.withText(Messages.ThreadsPageHandler_new_stacks_tool_button),
						InComposite.inParentComposite(WithRegex.withRegex(".*Stacks"), Section.class));

				// Uses the subclass so the real pointer can be moved onto the button before it is
				// clicked.
				final SWTBotToolbarPushButtonWithMoveMouse button = new SWTBotToolbarPushButtonWithMoveMouse(bot.widget(matcher, 0));
				ToolBar toolbar = UIThreadRunnable.syncExec((Result<ToolBar>) () -> button.widget.getParent());
				// Button bounds are relative to its toolbar, so the toolbar is the reference
				// control for the highlight.
				Rectangle rect = UIThreadRunnable.syncExec((Result<Rectangle>) () -> button.widget.getBounds());
				DemoHandler.highlightControlWithText(bot, toolbar, rect, null, delayInMilliSed);
				button.moveMouseToWidget();
				bot.sleep(delayInMilliSed);

				// The drop-down is navigated first; selectThreadStackItem then throws a
				// DemoException if no matching label appears in the stacks canvas.
				navigateThreadStackMenu(threadStackName, delayInMilliSed, bot, button);
				selectThreadStackItem(threadStackName, delayInMilliSed).apply(bot);
				super.apply(bot);
			}
		};
	}

	private static void navigateThreadStackMenu(String threadStackName, final int delayInMilliSed, SWTWorkbenchBot bot,
			final SWTBotToolbarPushButtonWithMoveMouse button) {
		// The finder must be registered before the click to record the menus it shows; unregister
		// runs in finally, including on the early returns.
		final EventContextMenuFinder finder = new EventContextMenuFinder();
		try {
			finder.register();

			button.click();
			final List<MenuItem> menuList = finder.findMenus(bot.activeShell().widget, WidgetOfType.widgetOfType(MenuItem.class), false);
			// If the click opened no menu, navigation stops here.
			if (menuList.isEmpty()) {
				return;
			}
			// Takes the cascade submenu of the first found item and climbs to its parent menu,
			// giving the menu that holds that item as the root for the text search.
			final Menu menu = UIThreadRunnable.syncExec((Result<Menu>)() -> menuList.get(0).getMenu().getParentMenu());
			SWTBotRootMenu swtbotRootMenu = new SWTBotRootMenu(menu);
			// Searches the menu tree recursively for the first item whose text equals
			// threadStackName.
			SWTBotMenu menuItem = swtbotRootMenu.menu(threadStackName, true, 0);
			List<Integer> menuIndex = new ArrayList<>();
			MenuHandler.findSteps(menuItem, menuIndex);
			// An empty path means no keyboard steps can be replayed, so the item is not clicked.
			if (menuIndex.isEmpty()) {
				return;
			}
			stepMenuItems(delayInMilliSed, bot, menuItem, menuIndex);
		} finally {
			finder.unregister();
		}
	}

	private static void stepMenuItems(final int delayInMilliSed, SWTWorkbenchBot bot, SWTBotMenu menuItem,
			List<Integer> menuIndex) {
		// The first DOWN lands on the top item; each path entry then adds that many DOWN presses,
		// and RIGHT opens the next submenu except after the last level. For the path [2, 1] the
		// keys are DOWN, DOWN, DOWN, RIGHT, DOWN: the third item, then the second item of its
		// submenu.
		menuItem.pressShortcut(Keystrokes.DOWN);
		bot.sleep(delayInMilliSed);
		for  (int j = 0; j < menuIndex.size(); j++) {
			for  (int i = 0; i < menuIndex.get(j); i++) {
				menuItem.pressShortcut(Keystrokes.DOWN);
				bot.sleep(delayInMilliSed);
			}
			if (j + 1 < menuIndex.size()) {
				menuItem.pressShortcut(Keystrokes.RIGHT);
				bot.sleep(delayInMilliSed);
			}
		}
		bot.sleep(delayInMilliSed);
		// The click acts on the item found by text; the keystrokes only move the visible menu
		// highlight.
		menuItem.click();
	}


	private static class SWTBotToolbarPushButtonWithMoveMouse extends SWTBotToolbarPushButton {

		public SWTBotToolbarPushButtonWithMoveMouse(ToolItem w) {
			super(w);
		}

		public SWTBotToolbarPushButton moveMouseToWidget() {
			syncExec(() -> {
				// Mapping to a null control converts toolbar-relative bounds to display
				// coordinates. Bounds x=100, y=40, w=24, h=22 give a move to (112, 51), the
				// button's centre.
				final Rectangle location = Display.getDefault().map(widget.getParent(), null,
						widget.getBounds());
				final Event event = createMouseEvent(location.x + location.width / 2,
						location.y + location.height / 2, 0, 0, 0);
				event.type = SWT.MouseMove;
				// Posting a MouseMove to the display moves the real pointer instead of only
				// notifying the widget.
				display.post(event);
			});
			return this;
		}
	}

	public static IDemoStep createNewThread(@NonNull String threadName, final int delayInMilliSed) {
		return new AbstractDemo() {

			public void validate(SWTBot bot) throws DemoException {
				// No validation needed
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				bot.sleep(delayInMilliSed);
				Matcher<ToolItem> matcher = WidgetMatcherFactory.allOf(WidgetMatcherFactory.widgetOfType(ToolItem.class),
							WithText.withText(Messages.ThreadsPageHandler_new_thread_button),
							InComposite.inParentComposite(THREADS, Section.class));

				SWTBotToolbarPushButton button = new SWTBotToolbarPushButton(bot.widget(matcher, 0));
				ToolBar toolbar = UIThreadRunnable.syncExec((Result<ToolBar>) () -> button.widget.getParent());
				Rectangle rect = UIThreadRunnable.syncExec((Result<Rectangle>) () -> button.widget.getBounds());
				DemoHandler.highlightControlWithText(bot, toolbar, rect, null, delayInMilliSed);

				// After the click the tree is located again and its top-level items are read to
				// find the new entry.
				button.click();

				// find the tree and check if a new item is added
				final Matcher<Tree> treeMatcher = WidgetMatcherFactory.allOf(WidgetMatcherFactory.widgetOfType(Tree.class),
						InComposite.inParentComposite(THREADS, Section.class));

				SWTBotTree tree = new SWTBotTree(bot.widget(treeMatcher, 0), treeMatcher);
				final SWTBotTreeItem[] items = tree.getAllItems();

				// An empty tree after the click is reported as a failed thread creation.
				if (items.length == 0) {
					throw new DemoException(Messages.ThreadsPageHandler_unable_to_create_thread);
				}
				// the newly created item is the last one
				SWTBotTreeItem newlyCreatedThreadItem = items[items.length - 1];
				// Whole-item bounds are used here, whereas the selection step uses only column 0.
				rect = UIThreadRunnable.syncExec((Result<Rectangle>) () -> newlyCreatedThreadItem.widget.getBounds());
				DemoHandler.highlightControlWithText(bot, tree.widget, rect, Messages.ThreadsPageHandler_created_message,
						delayInMilliSed);
				newlyCreatedThreadItem.select();
				// The Properties view must be open before the Settings tab can be chosen and the
				// name typed into its tree editor.
				ThreadsPageHandler.showPropertiesView(delayInMilliSed).apply(bot);

				// Select setting item
				ViewHandler.selectTabbedPropertyItem(Messages.ThreadsPageHandler_settings_item, delayInMilliSed).apply(bot);
				ViewHandler.selectTreeItemTextEditor(ViewHandler.PROPERTY_VIEW_ID,
						Messages.ThreadsPageHandler_name, threadName, delayInMilliSed).apply(bot);
				super.apply(bot);
			}
		};
	}

	/**
	 * Creates a step that highlights the specified thread stack in the Stacks section
	 */
	public static IDemoStep selectThreadStackItem(@NonNull String threadStackName, final int delayInMilliSed) {
		return new AbstractDemo() {
			public void validate(SWTBot bot) throws DemoException {
				// No validation needed
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				
				// Looks for the canvas inside the Section whose title ends in "Stacks".
				final Matcher<@NonNull Canvas> canvasMatcher = WidgetMatcherFactory.allOf(
						WidgetMatcherFactory.widgetOfType(Canvas.class),
						InComposite.inParentComposite(WithRegex.withRegex(".*Stacks"), Section.class));

				SWTBotCanvas swtbotCanvas = new SWTBotCanvas(bot.widget(canvasMatcher, 0));

				// The regex must match the whole label text, and Pattern.quote makes characters in
				// the name match literally. The name "Stack1" matches labels "Stack1" and
				// "MyStack1", but not "Stack10".
				List<@NonNull Label> labels = bot.getFinder().findControls(swtbotCanvas.widget,
						WidgetMatcherFactory.allOf(WidgetMatcherFactory.widgetOfType(Label.class),
								WithRegex.withRegex(".*" + Pattern.quote(threadStackName))), true); //$NON-NLS-1$
				if (!labels.isEmpty()) {
					// When several labels match, the last one found is used, and its parent
					// composite is the area highlighted.
					Composite module = UIThreadRunnable.syncExec((Result<Composite>) () -> labels.get(labels.size() - 1).getParent());
					bot.sleep(delayInMilliSed);
					DemoHandler.highlightControl(module, bot);
					super.apply(bot);
					return;
				}
				// Reached only when no label matched, and the stack name is appended to the error
				// message.
				throw new DemoException(Messages.ThreadsPageHandler_thread_error_msg + threadStackName);
			}
		};
	}
}
