/* Part of the SWTBot stand-in (org.eclipse.swtbot.*): the finder behind SWTBot.getFinder(), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.finders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;
import org.hamcrest.Matcher;

/**
 * Walks the live widget tree on the UI thread: child controls, plus the items of tool bars and tab folders. Hidden
 * controls (and all they hold) are left out, as a user cannot see them.
 */
public class ControlFinder {

	/** The widgets below {@code parentWidget} (not itself) that match, in depth-first order. */
	public <T extends Widget> List<T> findControls(Widget parentWidget, Matcher<T> matcher, boolean recursive) {
		return UIThreadRunnable.syncExec(() -> {
			List<T> found = new ArrayList<>();
			collect(parentWidget, matcher, recursive, found);
			return found;
		});
	}

	/** The matching widgets of the active shell; of every visible shell when no shell is active. */
	public <T extends Widget> List<T> findControls(Matcher<T> matcher) {
		return UIThreadRunnable.syncExec(() -> {
			List<T> found = new ArrayList<>();
			for (Shell shell : rootShells()) {
				collect(shell, matcher, true, found);
			}
			return found;
		});
	}

	/** The active shell, or every visible shell when none is active. Call on the UI thread. */
	public static List<Shell> rootShells() {
		Display display = Display.getCurrent();
		if (display.getActiveShell() != null) {
			return Arrays.asList(display.getActiveShell());
		}
		List<Shell> shells = new ArrayList<>();
		for (Shell shell : display.getShells()) {
			if (shell.isVisible()) {
				shells.add(shell);
			}
		}
		return shells;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Widget> void collect(Widget parent, Matcher<T> matcher, boolean recursive, List<T> found) {
		for (Widget child : children(parent)) {
			if (child instanceof Control && !((Control) child).isVisible()) {
				continue;
			}
			if (matcher.matches(child)) {
				found.add((T) child);
			}
			if (recursive) {
				collect(child, matcher, true, found);
			}
		}
	}

	private static List<Widget> children(Widget parent) {
		List<Widget> children = new ArrayList<>();
		if (parent instanceof ToolBar) {
			children.addAll(Arrays.asList(((ToolBar) parent).getItems()));
		} else if (parent instanceof CTabFolder) {
			children.addAll(Arrays.asList(((CTabFolder) parent).getItems()));
		} else if (parent instanceof TabFolder) {
			children.addAll(Arrays.asList(((TabFolder) parent).getItems()));
		}
		if (parent instanceof Composite) {
			children.addAll(Arrays.asList(((Composite) parent).getChildren()));
		}
		return children;
	}
}
