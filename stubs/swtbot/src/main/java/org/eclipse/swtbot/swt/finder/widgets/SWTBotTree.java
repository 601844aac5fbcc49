/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotTree), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.hamcrest.SelfDescribing;

/** A tree. */
public class SWTBotTree extends AbstractSWTBotControl<Tree> {

	public SWTBotTree(Tree w) throws WidgetNotFoundException {
		super(w);
	}

	public SWTBotTree(Tree w, SelfDescribing description) throws WidgetNotFoundException {
		super(w, description);
	}

	/** The top-level items. */
	public SWTBotTreeItem[] getAllItems() {
		return syncExec(() -> SWTBotTreeItem.wrap(widget.getItems()));
	}

	public boolean hasItems() {
		return syncExec(() -> widget.getItemCount() > 0);
	}

	/** Selects the items, as a user clicking them would (Selection follows). */
	public SWTBotTree select(SWTBotTreeItem... items) {
		TreeItem[] treeItems = Arrays.stream(items).map(item -> item.widget).toArray(TreeItem[]::new);
		// Selects even in a disabled tree; SWTBot waits until it is enabled.
		syncExec(() -> {
			widget.setSelection(treeItems);
			notify(SWT.Selection, widget, treeItems.length > 0 ? treeItems[0] : null);
		});
		return this;
	}

	public SWTBotTree unselect() {
		syncExec(() -> {
			widget.deselectAll();
			notify(SWT.Selection, widget, null);
		});
		return this;
	}
}
