/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.matchers.WidgetMatcherFactory), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.matchers;

import org.eclipse.swt.widgets.Widget;
import org.hamcrest.Matcher;

/** One place to reach the widget matchers. */
public final class WidgetMatcherFactory {

	private WidgetMatcherFactory() {
	}

	@SafeVarargs
	public static <T> Matcher<T> allOf(Matcher<? extends T>... matchers) {
		return AllOf.allOf(matchers);
	}

	public static <T extends Widget> Matcher<T> widgetOfType(Class<T> type) {
		return WidgetOfType.widgetOfType(type);
	}
}
