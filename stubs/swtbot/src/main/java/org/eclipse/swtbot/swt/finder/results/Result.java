/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.results.Result), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.results;

/** Work to run on the UI thread that returns a value. */
public interface Result<T> {
	T run();
}
