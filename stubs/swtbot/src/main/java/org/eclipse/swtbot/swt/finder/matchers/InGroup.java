/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.matchers.InGroup), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.matchers;

import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.swtbot.swt.finder.finders.PathGenerator;
import org.eclipse.swtbot.swt.finder.utils.TreePath;
import org.hamcrest.Description;
import org.hamcrest.Matcher;

/** Matches widgets that lie (at any depth) inside a {@link Group} with the given text. */
public class InGroup<T extends Widget> extends AbstractMatcher<T> {

	private final Matcher<Widget> groupText;

	InGroup(String groupName) {
		this.groupText = WithText.withText(groupName);
	}

	@Override
	protected boolean doMatch(Object item) {
		TreePath path = new PathGenerator().getPath((Widget) item);
		for (int i = 0; i < path.getSegmentCount() - 1; i++) {
			if (path.getSegment(i) instanceof Group && groupText.matches(path.getSegment(i))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void describeTo(Description description) {
		description.appendText("in group (").appendDescriptionOf(groupText).appendText(")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static <T extends Widget> Matcher<T> inGroup(String groupName) {
		return new InGroup<>(groupName);
	}
}
