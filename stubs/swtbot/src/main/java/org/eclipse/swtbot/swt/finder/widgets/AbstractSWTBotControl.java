/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.AbstractSWTBotControl), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.hamcrest.SelfDescribing;

/** Wraps a control. */
public abstract class AbstractSWTBotControl<T extends Control> extends AbstractSWTBot<T> {

	public AbstractSWTBotControl(T w) throws WidgetNotFoundException {
		super(w);
	}

	public AbstractSWTBotControl(T w, SelfDescribing description) throws WidgetNotFoundException {
		super(w, description);
	}

	/** Clicks in the middle of the control; through the window system's mouse when {@code post}. */
	protected AbstractSWTBotControl<T> click(boolean post) {
		if (post) {
			Rectangle location = absoluteLocation();
			click(location.x + location.width / 2, location.y + location.height / 2, true);
		} else {
			click();
		}
		return this;
	}
}
