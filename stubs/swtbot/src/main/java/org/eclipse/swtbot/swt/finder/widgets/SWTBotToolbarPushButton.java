/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotToolbarPushButton), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;

/** A push item of a tool bar. */
public class SWTBotToolbarPushButton extends SWTBotToolbarButton {

	public SWTBotToolbarPushButton(ToolItem w) throws WidgetNotFoundException {
		super(w);
	}
}
