/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.matchers.WithRegex), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.matchers;

import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Widget;
import org.eclipse.swtbot.swt.finder.utils.SWTUtils;
import org.hamcrest.Description;
import org.hamcrest.Matcher;

/** Matches widgets whose whole text, as shown, matches a regular expression. */
public class WithRegex<T extends Widget> extends AbstractMatcher<T> {

	private final Pattern pattern;

	WithRegex(String regex) {
		this.pattern = Pattern.compile(regex);
	}

	@Override
	protected boolean doMatch(Object item) {
		String text = SWTUtils.visible(SWTUtils.getText(item));
		return text != null && pattern.matcher(text).matches();
	}

	@Override
	public void describeTo(Description description) {
		description.appendText("with regex '" + pattern + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static <T extends Widget> Matcher<T> withRegex(String regex) {
		return new WithRegex<>(regex);
	}
}
