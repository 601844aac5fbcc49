/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotLabel), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;

/** A label. */
public class SWTBotLabel extends AbstractSWTBotControl<Label> {

	public SWTBotLabel(Label w) throws WidgetNotFoundException {
		super(w);
	}
}
