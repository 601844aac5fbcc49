/* Stands in for SWTBot (org.eclipse.swtbot.swt.finder.finders.UIThreadRunnable), written from the Smart Demo callers. */
package org.eclipse.swtbot.swt.finder.finders;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swtbot.swt.finder.results.Result;
import org.eclipse.swtbot.swt.finder.results.VoidResult;

/** Runs work on the UI thread and hands back its result, or the exception it threw, to the calling thread. */
public final class UIThreadRunnable {

	private UIThreadRunnable() {
	}

	public static <T> T syncExec(Result<T> toExecute) {
		return syncExec(Display.getDefault(), toExecute);
	}

	/**
	 * Varargs on purpose: a method reference that fits both {@link Result} and {@link VoidResult} (e.g. an overloaded
	 * getter like {@code TreeItem::getBounds}) then resolves to the {@link Result} form instead of being ambiguous.
	 */
	public static void syncExec(VoidResult... toExecute) {
		syncExec(() -> {
			for (VoidResult runnable : toExecute) {
				runnable.run();
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	public static <T> T syncExec(Display display, Result<T> toExecute) {
		if (display.getThread() == Thread.currentThread()) {
			return toExecute.run();
		}
		final Object[] result = new Object[1];
		final Throwable[] failure = new Throwable[1];
		display.syncExec(() -> {
			try {
				result[0] = toExecute.run();
			} catch (RuntimeException | Error e) {
				failure[0] = e;
			}
		});
		if (failure[0] instanceof RuntimeException) {
			throw (RuntimeException) failure[0];
		}
		if (failure[0] != null) {
			throw (Error) failure[0];
		}
		return (T) result[0];
	}
}
