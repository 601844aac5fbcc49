/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotTable), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;

/** A table. */
public class SWTBotTable extends AbstractSWTBotControl<Table> {

	public SWTBotTable(Table w) throws WidgetNotFoundException {
		super(w);
	}

	public int rowCount() {
		return syncExec(() -> widget.getItemCount());
	}

	public int columnCount() {
		return syncExec(() -> widget.getColumnCount());
	}

	public SWTBotTableItem getTableItem(int row) {
		return new SWTBotTableItem(syncExec(() -> widget.getItem(row)));
	}

	/** The first row with a cell whose text is {@code text}, or -1. */
	public int searchText(String text) {
		return syncExec(() -> {
			TableItem[] items = widget.getItems();
			for (int row = 0; row < items.length; row++) {
				for (int column = 0; column < Math.max(1, widget.getColumnCount()); column++) {
					if (items[row].getText(column).equals(text)) {
						return row;
					}
				}
			}
			return -1;
		});
	}

	/** Selects the rows, as a user clicking them would (Selection follows). */
	public void select(int... indices) {
		// Takes several rows without the SWT.MULTI style and acts on a disabled table too; SWTBot
		// checks both.
		syncExec(() -> {
			for (int index : indices) {
				if (index < 0 || index >= widget.getItemCount()) {
					throw new IllegalArgumentException("No row #" + index + " in the table"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			widget.setSelection(indices);
			notify(SWT.Selection, widget, indices.length > 0 ? widget.getItem(indices[0]) : null);
		});
	}

	public void unselect() {
		syncExec(() -> {
			widget.deselectAll();
			notify(SWT.Selection, widget, null);
		});
	}
}
