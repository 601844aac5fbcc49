/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.finders.PathGenerator), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.finders;

import java.util.LinkedList;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.swtbot.swt.finder.utils.SWTUtils;
import org.eclipse.swtbot.swt.finder.utils.TreePath;

/** Builds the path of a widget: its ancestors from the root shell down to the widget itself. Call on the UI thread. */
public class PathGenerator {

	public TreePath getPath(Widget widget) {
		LinkedList<Object> segments = new LinkedList<>();
		for (Widget current = widget; current != null; current = getParent(current)) {
			segments.addFirst(current);
		}
		return new TreePath(segments.toArray());
	}

	/** The widget that holds {@code widget}: parent control, item's parent, parent tree item, or the menu's item. */
	static Widget getParent(Widget widget) {
		if (widget instanceof TreeItem && ((TreeItem) widget).getParentItem() != null) {
			return ((TreeItem) widget).getParentItem();
		}
		if (widget instanceof Menu && ((Menu) widget).getParentItem() != null) {
			return ((Menu) widget).getParentItem();
		}
		Object parent = SWTUtils.call(widget, "getParent"); //$NON-NLS-1$
		return parent instanceof Widget ? (Widget) parent : null;
	}
}
