/*
 * Builds a smart-demo step that drives the "Generate Project Content" toolbar button of the active
 * editor. It brings the editor forward, highlights the button's area on its toolbar, pauses,
 * clicks the button and then hands over to the inherited AbstractDemo.apply.
 */
package com.velrator.e2studio.synergy.smartdemo;

import com.velrator.e2studio.common.ui.smartdemo.AbstractDemo;
import com.velrator.e2studio.common.ui.smartdemo.DemoException;
import com.velrator.e2studio.common.ui.smartdemo.DemoHandler;
import com.velrator.e2studio.common.ui.smartdemo.IDemoStep;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.eclipse.finder.widgets.SWTBotEditor;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.results.Result;
import org.eclipse.swtbot.swt.finder.widgets.SWTBotToolbarButton;

public class ConfigurationEditorHandler {

	private ConfigurationEditorHandler() {
		//Prevent instantiation of this class.
	}

	public static IDemoStep clickGenerateProjectContent(int delayInMilliSed) {
		return new AbstractDemo() {

			@Override
			public void apply(SWTWorkbenchBot bot) throws DemoException {
				validate(bot);
				SWTBotEditor editor = bot.activeEditor();
				editor.show();
				SWTBotToolbarButton button = bot.toolbarButton("Generate Project Content"); //$NON-NLS-1$
				// SWT widgets may only be read on the UI thread, so the parent toolbar and the
				// button bounds are fetched through syncExec rather than read directly from the
				// bot thread.
				ToolBar toolbar = UIThreadRunnable.syncExec((Result<ToolBar>) button.widget::getParent);
				Rectangle rect = UIThreadRunnable.syncExec((Result<Rectangle>) button.widget::getBounds);

				// The same delay value is passed to the highlight and to the sleep that comes
				// before the click.
				DemoHandler.highlightControlWithText(bot, toolbar, rect, "", delayInMilliSed);
				bot.sleep(delayInMilliSed);
				button.click();
				super.apply(bot);
			}

			public void validate(SWTBot bot) throws DemoException {
				//Nothing to validate.
			}
		};
	}

}
