/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.matchers.WithText), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.matchers;

import org.eclipse.swt.widgets.Widget;
import org.eclipse.swtbot.swt.finder.utils.SWTUtils;
import org.hamcrest.Description;
import org.hamcrest.Matcher;

/** Matches widgets whose text, as shown (no mnemonic marker, no accelerator), is the given text. */
public class WithText<T extends Widget> extends AbstractMatcher<T> {

	private final String text;

	WithText(String text) {
		this.text = text;
	}

	@Override
	protected boolean doMatch(Object item) {
		String raw = SWTUtils.getText(item);
		return raw != null && (text.equals(SWTUtils.visible(raw)) || text.equals(raw));
	}

	@Override
	public void describeTo(Description description) {
		description.appendText("with text '" + text + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static <T extends Widget> Matcher<T> withText(String text) {
		return new WithText<>(text);
	}
}
