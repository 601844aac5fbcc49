/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotToolbarButton), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.hamcrest.SelfDescribing;

/** An item of a tool bar. */
public class SWTBotToolbarButton extends AbstractSWTBot<ToolItem> {

	public SWTBotToolbarButton(ToolItem w) throws WidgetNotFoundException {
		super(w);
	}

	public SWTBotToolbarButton(ToolItem w, SelfDescribing description) throws WidgetNotFoundException {
		super(w, description);
	}

	/** Clicks the item: a check item flips, a radio item is set; then Selection. */
	@Override
	public SWTBotToolbarButton click() {
		// Sends only Selection and skips SWTBot's wait until the item is enabled.
		syncExec(() -> {
			if ((widget.getStyle() & SWT.CHECK) != 0) {
				widget.setSelection(!widget.getSelection());
			} else if ((widget.getStyle() & SWT.RADIO) != 0) {
				widget.setSelection(true);
			}
			notify(SWT.Selection, widget, null);
		});
		return this;
	}
}
