/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.SWTBotTreeItem), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swtbot.swt.finder.SWTBot;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.matchers.WithText;
import org.eclipse.swtbot.swt.finder.waits.WaitForObjectCondition;
import org.hamcrest.Matcher;

/** An item of a tree. Its events go to the tree, with the item in {@code Event.item}, as SWT sends them. */
public class SWTBotTreeItem extends AbstractSWTBot<TreeItem> {

	public SWTBotTreeItem(TreeItem w) throws WidgetNotFoundException {
		super(w);
	}

	static SWTBotTreeItem[] wrap(TreeItem[] items) {
		return Arrays.stream(items).map(SWTBotTreeItem::new).toArray(SWTBotTreeItem[]::new);
	}

	/** The child items: the item is expanded first, as a lazy tree creates them then (it holds a placeholder before). */
	public SWTBotTreeItem[] getItems() {
		if (syncExec(() -> widget.getItemCount() > 0)) {
			expand();
		}
		return syncExec(() -> wrap(widget.getItems()));
	}

	public boolean isExpanded() {
		return syncExec(() -> widget.getExpanded());
	}

	/** Expands the item: Expand first (a lazy tree creates the children then), as a user's click on the twistie. */
	public SWTBotTreeItem expand() {
		return setExpanded(true, SWT.Expand);
	}

	public SWTBotTreeItem collapse() {
		return setExpanded(false, SWT.Collapse);
	}

	private SWTBotTreeItem setExpanded(boolean expanded, int eventType) {
		syncExec(() -> {
			if (widget.getExpanded() != expanded) {
				notify(eventType, widget.getParent(), widget);
				widget.setExpanded(expanded);
			}
		});
		return this;
	}

	public SWTBotTreeItem select() {
		// Selects even in a disabled tree; SWTBot waits until it is enabled.
		syncExec(() -> {
			widget.getParent().setSelection(widget);
			notify(SWT.Selection, widget.getParent(), widget);
		});
		return this;
	}

	/** A left click in the middle of the cell of {@code column}: mouse down, Selection, mouse up. */
	public SWTBotTreeItem click(int column) {
		clickCell(column, 1);
		return this;
	}

	/** Two clicks, then MouseDoubleClick and DefaultSelection (on which viewers open the item). */
	public SWTBotTreeItem doubleClick() {
		clickCell(0, 2);
		return this;
	}

	private void clickCell(int column, int clicks) {
		syncExec(() -> {
			Tree tree = widget.getParent();
			Rectangle cell = widget.getBounds(column);
			int x = cell.x + cell.width / 2;
			int y = cell.y + cell.height / 2;
			tree.setFocus(); // as a click does: the part holding the tree becomes the active one
			tree.setSelection(widget);
			for (int count = 1; count <= clicks; count++) {
				notify(SWT.MouseDown, createMouseEvent(x, y, 1, 0, count), tree);
				if (count == 1) {
					notify(SWT.Selection, tree, widget);
				} else {
					notify(SWT.MouseDoubleClick, createMouseEvent(x, y, 1, 0, count), tree);
					notify(SWT.DefaultSelection, tree, widget);
				}
				notify(SWT.MouseUp, createMouseEvent(x, y, 1, SWT.BUTTON1, count), tree);
			}
		});
	}

	/** The child item with the text {@code nodeText}, waiting for it to show up. */
	public SWTBotTreeItem getNode(String nodeText) {
		Matcher<TreeItem> matcher = WithText.withText(nodeText);
		WaitForObjectCondition<TreeItem> condition = new WaitForObjectCondition<TreeItem>(matcher) {
			@Override
			protected List<TreeItem> findMatches() {
				return syncExec(() -> Arrays.stream(widget.getItems()).filter(matcher::matches).collect(Collectors.toList()));
			}
		};
		new SWTBot().waitUntil(condition);
		return new SWTBotTreeItem(condition.getAllMatches().get(0));
	}
}
