/*
 * Supplies two smart-demo steps for the Synergy project wizard. One selects a row of the wizard's
 * table by index; the other waits for the "Project Configuration" shell and gives it focus. Each
 * step runs validate (currently empty), does its work, then passes control to AbstractDemo.apply.
 */
package com.velrator.e2studio.synergy.smartdemo;

import com.velrator.e2studio.common.ui.smartdemo.AbstractDemo;
import com.velrator.e2studio.common.ui.smartdemo.DemoException;
import com.velrator.e2studio.common.ui.smartdemo.DemoHandler;
import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.eclipse.finder.waits.Conditions;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.matchers.AllOf;
import org.eclipse.swtbot.swt.finder.matchers.WidgetOfType;
import org.eclipse.swtbot.swt.finder.matchers.WithRegex;
import org.eclipse.swtbot.swt.finder.results.VoidResult;
import org.eclipse.swtbot.swt.finder.waits.WaitForObjectCondition;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTable;

public class SynergyProjectDemoHandler {
	/**
	 * Upper bound in milliseconds, that is 10 seconds, that selectPgWizard waits for the
	 * configuration shell to appear.
	 */
	private static final int LONG_WAIT_TO_OPEN = 10000;

	private SynergyProjectDemoHandler() {
		//Prevent instantiation of this class.
	}

	public static IDemoStep selectAndHighLightProjectType(int index, int delayInMilliSed) {
		return new AbstractDemo() {
			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				bot.sleep(delayInMilliSed);
				SWTBotTable table = bot.table();
				// The index is passed to DemoHandler.selectTableItem and then selected again
				// directly on the table. For example, index 2 selects the third row of the first
				// table the bot finds.
				DemoHandler.selectTableItem(table, new int[] { index}, bot);
				table.select(new int[] { index});
				bot.sleep(delayInMilliSed);
				super.apply(bot);
			}

			public void validate(SWTBot bot) throws DemoException {
				//Empty for now.
			}

		};
	}

	public static IDemoStep selectPgWizard(int delayInMilliSed) {
		return new AbstractDemo() {
			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				bot.sleep(delayInMilliSed);
				WaitForObjectCondition<Shell> condition = Conditions
						.waitForShell(AllOf.allOf(WidgetOfType.widgetOfType(Shell.class), WithRegex.withRegex("Project Configuration"))); //$NON-NLS-1$
				bot.waitUntil(condition, LONG_WAIT_TO_OPEN);
				// The first matching shell is focused inside syncExec because SWT needs widget
				// calls on the UI thread. The wait above returns only once at least one match
				// exists.
				UIThreadRunnable.syncExec((VoidResult) () -> {
					condition.getAllMatches().get(0).setFocus();
				});
				super.apply(bot);
			}

			public void validate(SWTBot bot) throws DemoException {
				//Nothing here for now.
			}
		};
	}
}
