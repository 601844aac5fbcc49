package com.velrator.e2studio.common.ui.smartdemo;

/**
 * Thrown by a demo step that cannot carry on (a widget missing, disabled or not in the expected state); the message
 * tells the user why the demonstration stopped.
 */
public class DemoException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message is kept and no cause is chained, so the reason must be given as text.
	 */
	public DemoException(String message) {
		super(message);
	}
}
