/* Stands in for SWTBot (org.eclipse.swtbot.eclipse.finder.waits.Conditions), written from the Smart Demo callers. */
package org.eclipse.swtbot.eclipse.finder.waits;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.waits.WaitForObjectCondition;
import org.hamcrest.Matcher;

/** Conditions to wait for with {@code SWTBot.waitUntil}. */
public final class Conditions {

	private Conditions() {
	}

	/** Holds once a visible shell matches; the matching shells are then {@code getAllMatches()}. */
	public static WaitForObjectCondition<Shell> waitForShell(Matcher<Shell> matcher) {
		return new WaitForObjectCondition<Shell>(matcher) {
			@Override
			protected List<Shell> findMatches() {
				return UIThreadRunnable.syncExec(() -> {
					List<Shell> shells = new ArrayList<>();
					for (Shell shell : Display.getCurrent().getShells()) {
						if (shell.isVisible() && matcher.matches(shell)) {
							shells.add(shell);
						}
					}
					return shells;
				});
			}
		};
	}
}
