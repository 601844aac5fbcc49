/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotShell), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;

/** A shell; its title is {@link #getText()}. */
public class SWTBotShell extends AbstractSWTBotControl<Shell> {

	public SWTBotShell(Shell w) throws WidgetNotFoundException {
		super(w);
	}
}
