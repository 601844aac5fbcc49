/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.exceptions;

/** A widget (or part, shell, menu item) looked for did not show up in time. */
public class WidgetNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WidgetNotFoundException(String message) {
		super(message);
	}

	public WidgetNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
