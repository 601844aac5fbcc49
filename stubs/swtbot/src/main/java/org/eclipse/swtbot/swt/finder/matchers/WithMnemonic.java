/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.matchers.WithMnemonic), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.matchers;

import org.eclipse.swt.widgets.Widget;
import org.eclipse.swtbot.swt.finder.utils.SWTUtils;
import org.hamcrest.Description;
import org.hamcrest.Matcher;

/** Matches widgets whose text is exactly the given text, mnemonic marker ('&amp;') included. */
public class WithMnemonic<T extends Widget> extends AbstractMatcher<T> {

	private final String text;

	WithMnemonic(String text) {
		this.text = text;
	}

	@Override
	protected boolean doMatch(Object item) {
		return text.equals(SWTUtils.getText(item));
	}

	@Override
	public void describeTo(Description description) {
		description.appendText("with mnemonic '" + text + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static <T extends Widget> Matcher<T> withMnemonic(String text) {
		return new WithMnemonic<>(text);
	}
}
