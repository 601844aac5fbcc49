/*
 * Contract for a demo step that holds child steps, is validated and applied through SWTBot, and
 * can start itself.
 */
package com.velrator.e2studio.common.ui.smartdemo;

import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;
import org.eclipse.swtbot.swt.finder.SWTBot;

public interface IDemoStep {

	IDemoStep add(IDemoStep demo);

	IDemoStep[] getDemos();

	void apply(SWTWorkbenchBot bot) throws DemoException;

	void validate(SWTBot bot) throws DemoException;

	void setValidateErrorMessage(String errorMessage);

	void run();
}
