/*
 * Composite demo step. Child steps are collected with add and replayed by apply in the order they
 * were added, so a demo is built as a tree of steps and run as one unit. run starts the automation
 * only when DemoHandler accepts the current locale; otherwise it shows a warning. Subclasses must
 * supply validate.
 */
package com.velrator.e2studio.common.ui.smartdemo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;

public abstract class AbstractDemo implements IDemoStep {

	public static final int DEFAULT_DELAY_IN_MILLI = 500;
	public static final String DEFAULT_DELAY_IN_MILLI_STR = Integer.toString(DEFAULT_DELAY_IN_MILLI);

	private final List<IDemoStep> demoStepList;

	protected @Nullable String errorMessage;

	public AbstractDemo() {
		this.demoStepList = new ArrayList<>();
	}

	@Override
	public void setValidateErrorMessage(String message) {
		this.errorMessage = message;
	}

	@Override
	public IDemoStep add(final IDemoStep demo) {
		demoStepList.add(demo);
		// Returns this container, not the added step, so several add calls chain onto the same
		// parent.
		return this;
	}

	@Override
	public IDemoStep[] getDemos() {
		final IDemoStep[] demoSteps = demoStepList.toArray(new IDemoStep[0]);
		Assert.isNotNull(demoSteps);
		return demoSteps;
	}

	@Override
	public void apply(final SWTWorkbenchBot bot) throws DemoException {
		// The first child that throws ends the loop, so the remaining children are skipped.
		for (final IDemoStep demo : demoStepList) {
			demo.apply(bot);
		}
	}
	
	@Override
	public void run() {
		if (DemoHandler.isCurrentLocaleSupported()) {
			// Runs this demo as the only top-level step, so the job sleeps 100 ms before it and
			// 100 ms after it.
			DemoHandler.runDemo(Arrays.asList(this), 100);
		} else {
			// Posted to the UI thread because SWT dialogs must be created there; run returns
			// without waiting for the dialog.
			Display.getDefault().asyncExec(() -> {
				StringBuilder errorMsg = new StringBuilder("Smart Demo currently does not support locale used for e2 studio: ");
				errorMsg.append(Locale.getDefault().getLanguage());
				errorMsg.append("\nSupported locale: ");
				errorMsg.append(DemoHandler.getFormatedSupportedLocale());
				MessageDialog.openWarning(Display.getDefault().getActiveShell(),
						"Unable to start Smart Demo automation", errorMsg.toString());
			});
		}
	}
}
