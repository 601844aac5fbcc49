/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.widgets.AbstractSWTBot), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.widgets;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.swtbot.swt.finder.exceptions.WidgetNotFoundException;
import org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable;
import org.eclipse.swtbot.swt.finder.keyboard.Keyboard;
import org.eclipse.swtbot.swt.finder.results.Result;
import org.eclipse.swtbot.swt.finder.results.VoidResult;
import org.eclipse.swtbot.swt.finder.utils.SWTBotPreferences;
import org.eclipse.swtbot.swt.finder.utils.SWTUtils;
import org.hamcrest.SelfDescribing;
import org.hamcrest.StringDescription;

/**
 * Wraps one live widget. Every action runs on the UI thread and works by sending the widget the events that a user's
 * action would make SWT send, or by posting real input events through {@link Display#post(Event)}.
 */
public abstract class AbstractSWTBot<T extends Widget> {

	public final T widget;

	protected final Display display;

	public AbstractSWTBot(T w) throws WidgetNotFoundException {
		this(w, null);
	}

	public AbstractSWTBot(T w, SelfDescribing description) throws WidgetNotFoundException {
		String what = description == null ? "" : " (" + StringDescription.toString(description) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (w == null) {
			throw new WidgetNotFoundException("The widget was null" + what); //$NON-NLS-1$
		}
		if (w.isDisposed()) {
			throw new WidgetNotFoundException("The widget was disposed" + what); //$NON-NLS-1$
		}
		this.widget = w;
		this.display = w.getDisplay();
	}

	protected void syncExec(VoidResult toExecute) {
		UIThreadRunnable.syncExec(display, () -> {
			toExecute.run();
			return null;
		});
	}

	protected <R> R syncExec(Result<R> toExecute) {
		return UIThreadRunnable.syncExec(display, toExecute);
	}

	/** The widget's text, mnemonic marker included. */
	public String getText() {
		return syncExec(() -> SWTUtils.getText(widget));
	}

	/** The id the application gave the widget (its data under {@link SWTBotPreferences#DEFAULT_KEY}). */
	public String getId() {
		return syncExec(() -> (String) widget.getData(SWTBotPreferences.DEFAULT_KEY));
	}

	/** A left click in the middle of the widget: mouse down, then mouse up. */
	public AbstractSWTBot<T> click() {
		syncExec(() -> {
			Point size = widget instanceof Control ? ((Control) widget).getSize() : new Point(0, 0);
			notify(SWT.MouseDown, createMouseEvent(size.x / 2, size.y / 2, 1, 0, 1), widget);
			notify(SWT.MouseUp, createMouseEvent(size.x / 2, size.y / 2, 1, SWT.BUTTON1, 1), widget);
		});
		return this;
	}

	/**
	 * A left click at ({@code x}, {@code y}) in display coordinates: posted to the window system when {@code post},
	 * else sent to the widget as mouse down and up.
	 */
	protected void click(int x, int y, boolean post) {
		syncExec(() -> {
			if (post) {
				for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
					Event event = createMouseEvent(x, y, type == SWT.MouseMove ? 0 : 1, 0, 1);
					event.type = type;
					display.post(event);
				}
			} else {
				Point at = widget instanceof Control ? display.map(null, (Control) widget, x, y) : new Point(x, y);
				notify(SWT.MouseDown, createMouseEvent(at.x, at.y, 1, 0, 1), widget);
				notify(SWT.MouseUp, createMouseEvent(at.x, at.y, 1, SWT.BUTTON1, 1), widget);
			}
		});
	}

	/** The widget's bounds in display coordinates. */
	protected Rectangle absoluteLocation() {
		return syncExec(() -> {
			Object bounds = SWTUtils.call(widget, "getBounds"); //$NON-NLS-1$
			Object owner = widget instanceof Shell ? null : SWTUtils.call(widget, "getParent"); //$NON-NLS-1$
			if (!(bounds instanceof Rectangle)) {
				return new Rectangle(0, 0, 0, 0);
			}
			return owner instanceof Control ? display.map((Control) owner, null, (Rectangle) bounds) : (Rectangle) bounds;
		});
	}

	protected Event createMouseEvent(int x, int y, int button, int stateMask, int count) {
		Event event = new Event();
		event.time = (int) System.currentTimeMillis();
		event.widget = widget;
		event.display = display;
		event.x = x;
		event.y = y;
		event.button = button;
		event.stateMask = stateMask;
		event.count = count;
		return event;
	}

	/** Sends {@code event} as an event of {@code type} to the listeners of {@code target}. */
	protected void notify(int type, Event event, Widget target) {
		event.type = type;
		event.display = display;
		syncExec(() -> target.notifyListeners(type, event));
	}

	/** Sends a plain event of {@code type} about {@code item} (may be null) to the listeners of {@code target}. */
	protected void notify(int type, Widget target, Widget item) {
		Event event = new Event();
		event.time = (int) System.currentTimeMillis();
		event.item = item;
		notify(type, event, target);
	}

	/** Presses the strokes together through the keyboard; a control gets the focus first. */
	public AbstractSWTBot<T> pressShortcut(KeyStroke... keys) {
		if (widget instanceof Control) {
			syncExec(() -> {
				((Control) widget).setFocus();
			});
		}
		Keyboard.press(display, keys);
		return this;
	}

	/** Presses {@code c} with the modifier keys {@code modificationKeys} (e.g. {@code SWT.ALT}). */
	public AbstractSWTBot<T> pressShortcut(int modificationKeys, char c) {
		return pressShortcut(KeyStroke.getInstance(modificationKeys, c));
	}
}
