/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotCTabItem), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;

/** A tab of a {@link CTabFolder}. */
public class SWTBotCTabItem extends AbstractSWTBot<CTabItem> {

	public SWTBotCTabItem(CTabItem w) throws WidgetNotFoundException {
		super(w);
	}

	/** Brings the tab to the front as a click on it would: the folder selects it and sends Selection. */
	public SWTBotCTabItem activate() {
		syncExec(() -> {
			CTabFolder folder = widget.getParent();
			folder.setSelection(widget);
			notify(SWT.Selection, folder, widget);
		});
		return this;
	}
}
