/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.matchers.AbstractMatcher), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.matchers;

import org.eclipse.swt.widgets.Widget;
import org.hamcrest.BaseMatcher;

/** A matcher of live widgets; {@link #doMatch(Object)} sees only undisposed widgets and runs on the UI thread. */
public abstract class AbstractMatcher<T> extends BaseMatcher<T> {

	@Override
	public boolean matches(Object item) {
		return item instanceof Widget && !((Widget) item).isDisposed() && doMatch(item);
	}

	protected abstract boolean doMatch(Object item);
}
