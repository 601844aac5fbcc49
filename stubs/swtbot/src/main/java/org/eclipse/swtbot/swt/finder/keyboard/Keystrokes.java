/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.keyboard.Keystrokes), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.keyboard;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;

/** Key strokes to hand to {@code pressShortcut}. */
public final class Keystrokes {

	/**
	 * SWTBot's Keystrokes also has ESC, TAB and more.
	 */
	public static final KeyStroke CTRL = KeyStroke.getInstance(SWT.CTRL, KeyStroke.NO_KEY);
	public static final KeyStroke F2 = KeyStroke.getInstance(SWT.F2);
	public static final KeyStroke RIGHT = KeyStroke.getInstance(SWT.ARROW_RIGHT);
	public static final KeyStroke DOWN = KeyStroke.getInstance(SWT.ARROW_DOWN);
	public static final KeyStroke CR = KeyStroke.getInstance(SWT.CR);

	private Keystrokes() {
	}
}
