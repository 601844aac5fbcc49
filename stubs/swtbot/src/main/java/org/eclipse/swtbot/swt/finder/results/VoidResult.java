/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.results.VoidResult), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.results;

/** Work to run on the UI thread that returns nothing. */
public interface VoidResult {
	void run();
}
