package com.velrator.e2studio.common.ui.smartdemo.debug;

import com.velrator.e2studio.common.ui.smartdemo.AbstractDemo;
import com.velrator.e2studio.common.ui.smartdemo.DemoException;
import com.velrator.e2studio.common.ui.smartdemo.DemoHandler;
import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;
import com.velrator.e2studio.common.ui.smartdemo.menu.MenuHandler;
import com.velrator.e2studio.common.ui.smartdemo.views.ViewHandler;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotButton;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotCTabItem;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotShell;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTree;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotTreeItem;

public class DebugDemoHandler {
	private DebugDemoHandler() {
		super();
	}

	/**
	 * opens the menu by {@link MenuHandler#openMenu(String, char, String, int, int)}, based on the given launch
	 * configuration name pattern {@code launchConfigNamePattern} all its parents are selected in the configuration
	 * dialog. This will open the given tab in the debug dialog and it will activate the tab with tab name
	 * {@code tabName}. If {@code startDebug} is set than it will start the debug process with
	 * {@code #doStartDebugStep()}. The delay {@code delayInMilliSed} specifies the gap used between each widget step.
	 *
	 * @param launchConfigNamePattern launch configuration name pattern to be selected in tree
	 * @param launchConfigGroup The launch group to be selected
	 * @param tabName Name of the tab to be activated in the debug launch configuration dialog
	 * @param startDebug if true starts the debug if the debug button is enabled else throws an exception
	 * @param delayInMilliSed gaps between each step
	 * @return {@link IDemoStep} which will carry out the given step forward.
	 */
	public static IDemoStep openDebugConfigurationDialog(@NonNull String launchConfigNamePattern,
			@NonNull String launchConfigGroup, @NonNull String tabName, boolean startDebug, int delayInMilliSed) {
		// The base dialog step runs with startDebug false, so debugging can only start after the
		// tab has been activated.
		return new AbstractDemo() {

			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				openDebugConfigurationDialog(launchConfigNamePattern, launchConfigGroup, false, delayInMilliSed)
						.apply(bot);
				// Activate the tab with tab name
				final SWTBotCTabItem tabItem = bot.cTabItem(tabName, 0);
				// The first tab with that text is used. The lookup throws WidgetNotFoundException
				// if none exists, which ends the run.
				tabItem.activate();
				if (startDebug) {
					doStartDebugStep(delayInMilliSed, bot);
				}
				super.apply(bot);
			}
		};
	}

	/**
	 * opens the menu by {@link MenuHandler#openMenu(String, char, String, int, int)}, based on the given launch
	 * configuration name pattern {@code launchConfigNamePattern} all its parents are selected in the configuration
	 * dialog. If {@code startDebug} is set than it will start the debug process with {@code #doStartDebugStep()}. The
	 * delay {@code delayInMilliSed} specifies the gap used between each widget step.
	 *
	 * @param launchConfigNamePattern launch configuration name pattern to be selected in tree
	 * @param launchConfigGroup The launch group to be selected
	 * @param startDebug if true starts the debug if the debug button is enabled else throws an exception
	 * @param delayInMilliSed gaps between each step
	 * @return {@link IDemoStep} which will carry out the given step forward.
	 */
	public static IDemoStep openDebugConfigurationDialog(@NonNull String launchConfigNamePattern,
			@NonNull String launchConfigGroup, boolean startDebug, int delayInMilliSed) {
		// Opens the dialog from the Run menu by keyboard and checks its title. It then selects the
		// launch group and the matching configuration, highlighting each one.
		return new AbstractDemo() {

			@Override
			public void validate(SWTBot bot) throws DemoException {
			}

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				MenuHandler.openMenu(Messages.DebugDemoHandler_run, Messages.DebugDemoHandler_run_mnemonic.charAt(0),
						Messages.DebugDemoHandler_debug_configurations_menu_item, 0,
						delayInMilliSed).apply(bot);
				bot.sleep(delayInMilliSed);
				// The shell active after the delay must carry the expected dialog title. Otherwise
				// the step fails instead of acting on another window.
				final SWTBotShell shell = bot.activeShell();
				if(!Messages.DebugDemoHandler_debug_configuration_title.equals(shell.getText()))
					throw new DemoException(Messages.DebugDemoHandler_dialog_error);
				SWTBotTree swtBotTree = bot.tree();
				SWTBotTreeItem launchGroupItem = ViewHandler.findTreeItem(launchConfigGroup, swtBotTree.getAllItems());
				// A missing group or configuration is skipped without error. The step carries on
				// and may still start debugging.
				if(launchGroupItem != null) {
					bot.sleep(delayInMilliSed);
					launchGroupItem.select();
					// Bounds are read on the UI thread. They are relative to the tree, which is
					// the control the highlight is painted on.
					Rectangle rect = UIThreadRunnable.syncExec(launchGroupItem.widget::getBounds);
					DemoHandler.highlightControlWithText(bot, swtBotTree.widget, rect, "", delayInMilliSed);
					SWTBotTreeItem launchItem = ViewHandler.findTreeItem(launchConfigNamePattern, true, launchGroupItem.getItems());
					if(launchItem != null) {
						launchItem.select();
						rect = UIThreadRunnable.syncExec(launchItem.widget::getBounds);
						DemoHandler.highlightControlWithText(bot, swtBotTree.widget, rect, "", delayInMilliSed);
					}
				}
				if (startDebug) {
					doStartDebugStep(delayInMilliSed, bot);
				}
				super.apply(bot);
			}
		};
	}

	/**
	 * The button is highlighted before its enabled state is checked, so a disabled Debug button
	 * still flashes before the DemoException.
	 */
	private static void doStartDebugStep(int delayInMilliSed, final SWTWorkbenchBot bot) throws DemoException {
		bot.sleep(delayInMilliSed);
		final SWTBotButton debugButton = bot.button(Messages.DebugDemoHandler_debug_button);
		DemoHandler.highlightControl(debugButton.widget, bot);
		bot.sleep(delayInMilliSed);
		Boolean isEnabled = UIThreadRunnable.syncExec(debugButton.widget::isEnabled);
		if(isEnabled)
			debugButton.click();
		else
			throw new DemoException(Messages.DebugDemoHandler_debug_disabled_error);
	}
}
