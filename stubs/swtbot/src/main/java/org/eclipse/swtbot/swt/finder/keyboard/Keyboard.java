/* Part of the SWTBot stand-in (org.eclipse.swtbot.*): posts key strokes, written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.keyboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.utils.SWTBotPreferences;

/**
 * Presses keys as a user would, through {@link Display#post(Event)}: the operating system delivers them to the focused
 * window (or to an open menu), so they work the way real key presses do.
 */
public final class Keyboard {

	private static final int[] MODIFIERS = { SWT.CTRL, SWT.ALT, SWT.SHIFT, SWT.COMMAND };

	/** Per layout: the characters typed with SHIFT, and the key each is on. */
	private static final String[] US = { "~!@#$%^&*()_+{}|:\"<>?", "`1234567890-=[]\\;',./" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final Map<String, String[]> LAYOUTS = Map.of("EN_US", US, "MAC_EN_US", US); //$NON-NLS-1$ //$NON-NLS-2$

	/** Gap between two key events, so that the window system sees them as separate presses. */
	private static final long KEY_GAP_MS = 20;

	private Keyboard() {
	}

	/** Presses the strokes together (a chord): every key goes down in order, then all come up in reverse order. */
	public static void press(Display display, KeyStroke... strokes) {
		List<Event> keys = new ArrayList<>();
		for (KeyStroke stroke : strokes) {
			int modifiers = stroke.getModifierKeys();
			int key = stroke.getNaturalKey();
			String[] layout = LAYOUTS.get(SWTBotPreferences.KEYBOARD_LAYOUT);
			int shifted = layout == null || (key & SWT.KEYCODE_BIT) != 0 ? -1 : layout[0].indexOf(key);
			if (shifted >= 0) {
				modifiers |= SWT.SHIFT;
				key = layout[1].charAt(shifted);
			}
			for (int modifier : MODIFIERS) {
				if ((modifiers & modifier) != 0) {
					keys.add(key(modifier, '\0'));
				}
			}
			if (key != KeyStroke.NO_KEY) {
				if ((key & SWT.KEYCODE_BIT) != 0) {
					keys.add(key(key, '\0'));
				} else if (key < ' ' || key == SWT.DEL) {
					keys.add(key(key, (char) key)); // CR, ESC, TAB, BS, DEL go by key code
				} else {
					// a letter names its key: upper case in a key stroke does not mean SHIFT
					keys.add(key(0, Character.toLowerCase((char) key)));
				}
			}
		}
		for (Event key : keys) {
			post(display, SWT.KeyDown, key);
		}
		Collections.reverse(keys);
		for (Event key : keys) {
			post(display, SWT.KeyUp, key);
		}
	}

	private static Event key(int keyCode, char character) {
		Event event = new Event();
		event.keyCode = keyCode;
		event.character = character;
		return event;
	}

	private static void post(Display display, int type, Event key) {
		Event event = key(key.keyCode, key.character);
		event.type = type;
		if (!UIThreadRunnable.syncExec(display, () -> display.post(event))) {
			throw new IllegalStateException("Could not post key event " + event); //$NON-NLS-1$
		}
		if (display.getThread() != Thread.currentThread()) {
			try {
				Thread.sleep(KEY_GAP_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
