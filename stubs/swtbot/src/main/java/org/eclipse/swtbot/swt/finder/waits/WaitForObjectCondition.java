/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.waits.WaitForObjectCondition), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.waits;

import java.util.ArrayList;
import java.util.List;

import org.hamcrest.Matcher;
import org.hamcrest.StringDescription;

/** Holds once a search finds anything; the matches of the last search stay available. */
public abstract class WaitForObjectCondition<T> implements ICondition {

	private final Matcher<?> lookedFor;

	private List<T> matches = new ArrayList<>();

	protected WaitForObjectCondition(Matcher<?> matcher) {
		this.lookedFor = matcher;
	}

	@Override
	public boolean test() {
		matches = findMatches();
		return !matches.isEmpty();
	}

	/** The objects found by the last search, in the order found. */
	public List<T> getAllMatches() {
		return matches;
	}

	@Override
	public String getFailureMessage() {
		return "Could not find " + StringDescription.toString(lookedFor); //$NON-NLS-1$
	}

	protected abstract List<T> findMatches();
}
