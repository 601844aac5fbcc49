/* Stands in for SWTBot (org.eclipse.swtbot.eclipse.finder.matchers.WithPartId), written from the Smart Demo callers. */
package org.eclipse.swtbot.eclipse.finder.matchers;

import org.eclipse.ui.IWorkbenchPartReference;
import org.hamcrest.BaseMatcher;
import org.hamcrest.Description;
import org.hamcrest.Matcher;

/** Matches workbench part references (views, editors) by part id. */
public class WithPartId<T extends IWorkbenchPartReference> extends BaseMatcher<T> {

	private final String partId;

	WithPartId(String partId) {
		this.partId = partId;
	}

	@Override
	public boolean matches(Object item) {
		return item instanceof IWorkbenchPartReference && partId.equals(((IWorkbenchPartReference) item).getId());
	}

	@Override
	public void describeTo(Description description) {
		description.appendText("with part id '" + partId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static <T extends IWorkbenchPartReference> Matcher<T> withPartId(String partId) {
		return new WithPartId<>(partId);
	}
}
