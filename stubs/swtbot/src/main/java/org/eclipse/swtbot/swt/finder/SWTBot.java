/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.SWTBot), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.finders.ControlFinder;
import org.eclipse.swtbot.swt.finder.finders.MenuFinder;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.matchers.AbstractMatcher;
import org.eclipse.swtbot.swt.finder.matchers.AllOf;
import org.eclipse.swtbot.swt.finder.matchers.WidgetOfType;
import org.eclipse.swtbot.swt.finder.matchers.WithText;
import org.eclipse.swtbot.swt.finder.results.VoidResult;
import org.eclipse.swtbot.swt.finder.utils.SWTBotPreferences;
import org.eclipse.swtbot.swt.finder.utils.SWTUtils;
import org.eclipse.swtbot.swt.finder.waits.ICondition;
import org.eclipse.swtbot.swt.finder.waits.WaitForObjectCondition;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotButton;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotCTabItem;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotMenu;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotShell;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTable;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotText;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotToolbarButton;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTree;
import org.hamcrest.Description;
import org.hamcrest.Matcher;

/**
 * Drives the live SWT user interface from a thread other than the UI thread: finds widgets by matcher (in the active
 * shell, or under a parent), waiting up to {@link SWTBotPreferences#TIMEOUT} for them to show up, and hands them out
 * wrapped in widget bots that click, select and type.
 */
public class SWTBot {

	private static final long POLL_DELAY_MS = 100;

	protected final ControlFinder finder = new ControlFinder();

	protected final MenuFinder menuFinder = new MenuFinder();

	public ControlFinder getFinder() {
		return finder;
	}

	public void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The {@code index}-th widget (depth-first) of the active shell that matches. */
	public <T extends Widget> T widget(Matcher<T> matcher, int index) {
		return waitForWidget(matcher, index, null);
	}

	/** The first widget below {@code parentWidget} that matches. */
	public <T extends Widget> T widget(Matcher<T> matcher, Widget parentWidget) {
		return waitForWidget(matcher, 0, parentWidget);
	}

	private <T extends Widget> T waitForWidget(Matcher<T> matcher, int index, Widget parentWidget) {
		WaitForObjectCondition<T> condition = new WaitForObjectCondition<T>(matcher) {
			@Override
			protected List<T> findMatches() {
				List<T> found = parentWidget == null ? finder.findControls(matcher)
						: finder.findControls(parentWidget, matcher, true);
				return found.size() > index ? found : Collections.emptyList();
			}

			@Override
			public String getFailureMessage() {
				return "Could not find widget #" + index + " " + super.getFailureMessage(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		waitUntil(condition);
		return condition.getAllMatches().get(index);
	}

	public SWTBotButton button(String text) {
		// This stub takes any Button showing the text, check and radio buttons too, whereas
		// SWTBot's button(String) also requires the SWT.PUSH style.
		Matcher<Button> matcher = AllOf.allOf(WidgetOfType.widgetOfType(Button.class), WithText.withText(text));
		return new SWTBotButton(widget(matcher, 0), matcher);
	}

	public SWTBotText text(int index) {
		return new SWTBotText(widget(WidgetOfType.widgetOfType(Text.class), index));
	}

	/** The text field named {@code name}: by its hint message, or by the label just before it. */
	public SWTBotText text(String name) {
		// Here the name is the field's hint message or the text of the label just before it,
		// unlike SWTBot, whose text(String) matches the text the field holds.
		Matcher<Text> named = new AbstractMatcher<Text>() {
			@Override
			protected boolean doMatch(Object item) {
				if (!(item instanceof Text)) {
					return false;
				}
				Text text = (Text) item;
				Control[] siblings = text.getParent().getChildren();
				int at = Arrays.asList(siblings).indexOf(text);
				return name.equals(text.getMessage()) || at > 0 && siblings[at - 1] instanceof Label
						&& name.equals(SWTUtils.visible(((Label) siblings[at - 1]).getText()));
			}

			@Override
			public void describeTo(Description description) {
				description.appendText("text named '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		return new SWTBotText(widget(named, 0));
	}

	public SWTBotTree tree() {
		return new SWTBotTree(widget(WidgetOfType.widgetOfType(Tree.class), 0));
	}

	public SWTBotTable table() {
		return new SWTBotTable(widget(WidgetOfType.widgetOfType(Table.class), 0));
	}

	public SWTBotCTabItem cTabItem(String text, int index) {
		return new SWTBotCTabItem(widget(AllOf.allOf(WidgetOfType.widgetOfType(CTabItem.class), WithText.withText(text)), index));
	}

	/** A tool item showing {@code text} as its label or as its tool tip. */
	public SWTBotToolbarButton toolbarButton(String text) {
		// This stub also matches on the tool tip, unlike SWTBot, whose toolbarButton matches the
		// text only and leaves tool tips to toolbarButtonWithTooltip.
		Matcher<ToolItem> matcher = AllOf.allOf(WidgetOfType.widgetOfType(ToolItem.class), new AbstractMatcher<ToolItem>() {
			@Override
			protected boolean doMatch(Object item) {
				return WithText.withText(text).matches(item) || text.equals(((ToolItem) item).getToolTipText());
			}

			@Override
			public void describeTo(Description description) {
				description.appendText("with text or tool tip '" + text + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		return new SWTBotToolbarButton(widget(matcher, 0), matcher);
	}

	/** An item of the menu bar of the active shell (of any shell, when the active one has none). */
	public SWTBotMenu menu(String text) {
		Matcher<MenuItem> matcher = WithText.withText(text);
		WaitForObjectCondition<MenuItem> condition = new WaitForObjectCondition<MenuItem>(matcher) {
			@Override
			protected List<MenuItem> findMatches() {
				List<MenuItem> found = new ArrayList<>();
				List<Shell> shells = UIThreadRunnable.syncExec(() -> {
					List<Shell> withBar = new ArrayList<>(ControlFinder.rootShells());
					withBar.removeIf(shell -> shell.getMenuBar() == null);
					return withBar.isEmpty() ? List.of(Display.getCurrent().getShells()) : withBar;
				});
				for (Shell shell : shells) {
					found.addAll(menuFinder.findMenus(UIThreadRunnable.syncExec(shell::getMenuBar), matcher, false));
				}
				return found;
			}
		};
		waitUntil(condition);
		return new SWTBotMenu(condition.getAllMatches().get(0), matcher);
	}

	public SWTBotShell activeShell() {
		WaitForObjectCondition<Shell> condition = new WaitForObjectCondition<Shell>(WidgetOfType.widgetOfType(Shell.class)) {
			@Override
			protected List<Shell> findMatches() {
				Shell active = UIThreadRunnable.syncExec(() -> Display.getCurrent().getActiveShell());
				return active == null ? Collections.emptyList() : List.of(active);
			}

			@Override
			public String getFailureMessage() {
				return "No shell is active"; //$NON-NLS-1$
			}
		};
		waitUntil(condition);
		return new SWTBotShell(condition.getAllMatches().get(0));
	}

	public void waitUntil(ICondition condition) {
		waitUntil(condition, SWTBotPreferences.TIMEOUT);
	}

	/** Polls the condition until it holds; throws {@link WidgetNotFoundException} when {@code timeout} ms pass first. */
	public void waitUntil(ICondition condition, long timeout) {
		// A timeout throws WidgetNotFoundException here, unlike SWTBot, which throws its
		// TimeoutException; SWTBot also calls condition.init with the bot before polling, which
		// this stub does not.
		long end = System.currentTimeMillis() + timeout;
		Exception last = null;
		while (true) {
			try {
				if (condition.test()) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			if (System.currentTimeMillis() > end) {
				throw new WidgetNotFoundException("Timed out after " + timeout + " ms: " + condition.getFailureMessage(), last); //$NON-NLS-1$ //$NON-NLS-2$
			}
			sleep(POLL_DELAY_MS);
		}
	}

	/** Runs {@code runnable} on its own thread and waits for it at most {@code timeout} ms; its exception is rethrown. */
	public void performWithTimeout(VoidResult runnable, long timeout) {
		FutureTask<Void> task = new FutureTask<>(runnable::run, null);
		Thread thread = new Thread(task, "SWTBot performWithTimeout"); //$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
		try {
			task.get(timeout, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			task.cancel(true);
			throw new WidgetNotFoundException("Timed out after " + timeout + " ms", e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ExecutionException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new WidgetNotFoundException("Interrupted", e); //$NON-NLS-1$
		}
	}
}
