/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotShell), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.hamcrest.SelfDescribing;

/** A shell; its title is {@link #getText()}. */
public class SWTBotShell extends AbstractSWTBotControl<Shell> {

	public SWTBotShell(Shell w) throws WidgetNotFoundException {
		super(w);
	}

	public SWTBotShell(Shell w, SelfDescribing description) throws WidgetNotFoundException {
		super(w, description);
	}
}
