/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.utils.TreePath), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.utils;

/** The chain of widgets from the root (a shell) down to a widget. */
public class TreePath {

	private final Object[] segments;

	public TreePath(Object[] segments) {
		this.segments = segments.clone();
	}

	public int getSegmentCount() {
		return segments.length;
	}

	public Object getSegment(int index) {
		return segments[index];
	}
}
