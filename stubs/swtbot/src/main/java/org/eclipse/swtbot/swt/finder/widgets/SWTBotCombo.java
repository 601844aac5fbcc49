/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotCombo), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.hamcrest.SelfDescribing;

/** A combo box. */
public class SWTBotCombo extends AbstractSWTBotControl<Combo> {

	public SWTBotCombo(Combo w) throws WidgetNotFoundException {
		super(w);
	}

	public SWTBotCombo(Combo w, SelfDescribing description) throws WidgetNotFoundException {
		super(w, description);
	}

	/** Chooses the item {@code text} as a user picking it from the list would (Selection follows). */
	public void setSelection(String text) {
		syncExec(() -> {
			int index = widget.indexOf(text);
			if (index < 0) {
				throw new IllegalArgumentException("No item '" + text + "' in the combo"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			widget.select(index);
			notify(SWT.Selection, widget, null);
		});
	}
}
