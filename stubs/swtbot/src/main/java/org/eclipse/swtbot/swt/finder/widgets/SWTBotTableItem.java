/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotTableItem), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;

/** A row of a table; {@link #getId()} gives the id the application put on it. */
public class SWTBotTableItem extends AbstractSWTBot<TableItem> {

	public SWTBotTableItem(TableItem w) throws WidgetNotFoundException {
		super(w);
	}
}
