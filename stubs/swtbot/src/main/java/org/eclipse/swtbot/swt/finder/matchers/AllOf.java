/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.matchers.AllOf), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.matchers;

import java.util.Arrays;
import java.util.List;

import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;
import org.hamcrest.Matcher;

/** Matches what every one of its matchers matches. */
public class AllOf<T> extends BaseMatcher<T> {

	private final List<Matcher<? extends T>> matchers;

	AllOf(List<Matcher<? extends T>> matchers) {
		this.matchers = matchers;
	}

	@Override
	public boolean matches(Object item) {
		return matchers.stream().allMatch(matcher -> matcher.matches(item));
	}

	@Override
	public void describeTo(Description description) {
		description.appendList("(", " and ", ")", matchers); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@SafeVarargs
	public static <T> Matcher<T> allOf(Matcher<? extends T>... matchers) {
		return new AllOf<>(Arrays.asList(matchers));
	}
}
