/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotCCombo), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;

/** A custom combo box (as in cell editors). */
public class SWTBotCCombo extends AbstractSWTBotControl<CCombo> {

	public SWTBotCCombo(CCombo w) throws WidgetNotFoundException {
		super(w);
	}

	/** Chooses the item at {@code index} as a user picking it from the list would (Selection follows). */
	public void setSelection(int index) {
		syncExec(() -> {
			if (index < 0 || index >= widget.getItemCount()) {
				throw new IllegalArgumentException("No item #" + index + " in the combo"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			widget.select(index);
			notify(SWT.Selection, widget, null);
		});
	}
}
