/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.matchers.WidgetOfType), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.matchers;

import org.eclipse.swt.widgets.Widget;
import org.hamcrest.Description;
import org.hamcrest.Matcher;

/** Matches widgets of a class (or its subclasses). */
public class WidgetOfType<T extends Widget> extends AbstractMatcher<T> {

	private final Class<T> type;

	WidgetOfType(Class<T> type) {
		this.type = type;
	}

	@Override
	protected boolean doMatch(Object item) {
		return type.isInstance(item);
	}

	@Override
	public void describeTo(Description description) {
		description.appendText("of type '" + type.getSimpleName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static <T extends Widget> Matcher<T> widgetOfType(Class<T> type) {
		return new WidgetOfType<>(type);
	}
}
