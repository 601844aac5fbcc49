/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotCanvas), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;

/** A canvas. */
public class SWTBotCanvas extends AbstractSWTBotControl<Canvas> {

	public SWTBotCanvas(Canvas w) throws WidgetNotFoundException {
		super(w);
	}
}
