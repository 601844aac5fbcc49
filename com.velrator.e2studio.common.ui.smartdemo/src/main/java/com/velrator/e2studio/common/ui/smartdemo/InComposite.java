/*
 * SWTBot matcher that accepts a widget when one of its ancestors is an instance of the given
 * composite class and also satisfies an inner matcher. The inner matcher is either SWTBot's
 * withMnemonic matcher for a label text or any Hamcrest matcher, chosen through the two factory
 * methods.
 */
package com.velrator.e2studio.common.ui.smartdemo;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.swtbot.swt.finder.finders.PathGenerator;
import org.eclipse.swtbot.swt.finder.matchers.AbstractMatcher;
import org.eclipse.swtbot.swt.finder.matchers.WithMnemonic;
import org.eclipse.swtbot.swt.finder.utils.TreePath;
import org.hamcrest.Description;
import org.hamcrest.Matcher;

public class InComposite<T extends Widget, K extends Composite> extends AbstractMatcher<T> {

	private final Matcher<?> matcher;

	private final @NonNull Class<@NonNull K> compositeCls;

	/**
	 * The label text is wrapped in withMnemonic, so the matching ancestor itself must carry that
	 * text.
	 */
	InComposite(final String labelText, final @NonNull Class<@NonNull K> composite) {
		this.matcher = WithMnemonic.withMnemonic(labelText);
		this.compositeCls = composite;
	}

	InComposite(final Matcher<?> matcher, final @NonNull Class<@NonNull K> composite) {
		this.matcher = matcher;
		this.compositeCls = composite;
	}

	/**
	 * The path runs from the top-level widget down to obj, which is its last segment. The loop
	 * walks upward from the parent and skips obj itself: for [Shell, Composite, Group, Button] it
	 * checks Group, then Composite, then Shell. The nearest ancestor that passes both tests wins.
	 */
	@Override
	protected boolean doMatch(Object obj) {
		final TreePath path = new PathGenerator().getPath((Widget) obj);

		final int segmentCount = path.getSegmentCount();
		for (int i = 1; i < segmentCount; i++) {
			final Widget previousWidget = (Widget) path.getSegment(segmentCount - i - 1);
			if (compositeCls.isAssignableFrom(previousWidget.getClass())) {
				if (matcher.matches(previousWidget)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void describeTo(final Description description) {
		description.appendText("in composite").appendText(" (").appendDescriptionOf(matcher).appendText(")"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static <T extends Widget, K extends Composite> Matcher<T> inParentComposite(final String labelText, final @NonNull Class<@NonNull K> compositeCls) {
		return new InComposite<>(labelText, compositeCls);
	}

	public static <T extends Widget, K extends Composite> Matcher<T> inParentComposite(final Matcher<?> matcher, final @NonNull Class<@NonNull K> compositeCls) {
		return new InComposite<>(matcher, compositeCls);
	}
}
