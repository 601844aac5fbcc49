/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotButton), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.hamcrest.SelfDescribing;

/** A push, check, toggle or radio button. */
public class SWTBotButton extends AbstractSWTBotControl<Button> {

	public SWTBotButton(Button w, SelfDescribing description) throws WidgetNotFoundException {
		super(w, description);
	}

	/** Clicks the button: a check or toggle button flips, a radio button is chosen in its group; then Selection. */
	@Override
	public SWTBotButton click() {
		// Clicks even when disabled; SWTBot waits until enabled first.
		syncExec(() -> {
			int style = widget.getStyle();
			if ((style & (SWT.CHECK | SWT.TOGGLE)) != 0) {
				widget.setSelection(!widget.getSelection());
			} else if ((style & SWT.RADIO) != 0) {
				for (Control sibling : widget.getParent().getChildren()) {
					if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
						((Button) sibling).setSelection(sibling == widget);
					}
				}
			}
			notify(SWT.Selection, widget, null);
		});
		return this;
	}
}
