/*
 * Builds two demo steps for a wizard-style UI. The first finds the first table row whose id
 * matches a regex, selects each earlier row in turn, highlights the match and selects it. The
 * second waits for a shell whose title matches a regex and gives it focus. Both pause for the
 * given delay and then hand control to the base step's apply.
 */
package com.velrator.e2studio.ddsc.smartdemo;

import static org.eclipse.swtbot.swt.finder.matchers.AllOf.allOf;
import static org.eclipse.swtbot.swt.finder.matchers.WidgetOfType.widgetOfType;
import static org.eclipse.swtbot.swt.finder.matchers.WithRegex.withRegex;

import com.velrator.e2studio.common.ui.smartdemo.AbstractDemo;
import com.velrator.e2studio.common.ui.smartdemo.DemoException;
import com.velrator.e2studio.common.ui.smartdemo.DemoHandler;
import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.eclipse.finder.waits.Conditions;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.results.VoidResult;
import org.eclipse.swtbot.swt.finder.waits.WaitForObjectCondition;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTable;

public class DDSCProjectDemoHandler {

	/**
	 * Upper bound in milliseconds, so 10 seconds, for the shell to appear.
	 */
	private static final int LONG_WAIT_TO_OPEN = 10000;

	private DDSCProjectDemoHandler() {
	}

	public static IDemoStep selectAndHighLightProjectType(String nameRegex, int delayInMilliSed) {
		return new AbstractDemo() {

			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				bot.sleep(delayInMilliSed);

				SWTBotTable table = bot.table();

				int idx = getIndex(table, nameRegex);

				// Moves the selection row by row down to the match. For idx 2, rows 0 and 1 are
				// selected, then row 2 is highlighted and selected.
				for (int i = 0; i < idx; i++) {
					table.select(i);
				}

				DemoHandler.selectTableItem(table, new int[] { idx }, bot);
				table.select(idx);

				bot.sleep(delayInMilliSed);
				super.apply(bot);
			}

			// Uses a full-string match against each item's id; returns -1 when the table is empty
			// or no id matches.
			private int getIndex(SWTBotTable table, String nameRegex) {
				int firstMatch = -1;
				for (int i = 0; i < table.rowCount(); i++) {
					String id = table.getTableItem(i).getId();
					if (id != null && id.matches(nameRegex)) {
						firstMatch = i;
						break;
					}
				}
				return firstMatch;
			}
		};
	}

	public static IDemoStep selectShell(String nameRegex, int delayInMilliSed) {
		return new AbstractDemo() {

			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				bot.sleep(delayInMilliSed);

				WaitForObjectCondition<Shell> condition = Conditions.waitForShell(
						allOf(widgetOfType(Shell.class), withRegex(nameRegex)));
				// SWTBot throws a timeout exception if no matching shell appears within the limit.
				bot.waitUntil(condition, LONG_WAIT_TO_OPEN);
				// Focus is set on the UI thread; the first matching shell is used when several
				// match.
				UIThreadRunnable.syncExec((VoidResult) () -> condition.getAllMatches().get(0).setFocus());
				super.apply(bot);
			}
		};
	}

}
