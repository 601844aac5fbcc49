/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.waits.ICondition), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.waits;

/** Something {@code SWTBot.waitUntil} polls until it holds. */
public interface ICondition {

	/** Whether the condition holds now; an exception counts as "not yet". */
	boolean test() throws Exception;

	/** Why the wait failed, for the exception thrown at the timeout. */
	String getFailureMessage();
}
