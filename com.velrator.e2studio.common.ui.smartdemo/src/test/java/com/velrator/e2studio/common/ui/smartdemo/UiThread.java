package com.velrator.e2studio.common.ui.smartdemo;

import java.util.concurrent.Callable;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtbot.eclipse.finder.SWTWorkbenchBot;

/**
 * Runs bot work the way the SmartDemo job does, on a thread of its own, while the test's thread (the UI thread)
 * pumps the display: the bot's syncExec calls would block otherwise.
 */
public final class UiThread {

	/**
	 * Bot work that runs longer than 60 s fails the call with an AssertionError.
	 */
	private static final long TIMEOUT_MS = 60000;

	private UiThread() {}

	public static Display display() {
		return Display.getDefault();
	}

	/** Applies the step with a new bot off the UI thread; its exception is rethrown here. */
	public static void apply(IDemoStep step) throws Exception {
		call(() -> {
			step.apply(new SWTWorkbenchBot());
			return null;
		});
	}

	public static <T> T call(Callable<T> work) throws Exception {
		// Single-element arrays carry the result and the failure out of the lambda, which can only
		// capture effectively final locals.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		Thread thread = new Thread(() -> {
			try {
				result[0] = work.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "bot");
		thread.start();
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		// The UI thread keeps dispatching events so that syncExec calls on the bot thread can
		// complete.
		while (thread.isAlive() && System.currentTimeMillis() < end) {
			pump(10);
		}
		if (thread.isAlive()) {
			throw new AssertionError("bot work did not finish");
		}
		// isAlive() returning false guarantees that the bot thread's writes to result and failure
		// are visible here.
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Dispatches pending events, then waits up to {@code millis} for more. */
	public static void pump(long millis) throws InterruptedException {
		while (display().readAndDispatch()) {
			// dispatch all
		}
		Thread.sleep(millis);
	}

	/** A new top-level shell with a one-column grid. */
	public static Shell shell() {
		Shell shell = new Shell(display());
		shell.setLayout(new GridLayout());
		return shell;
	}

	/** Opens the shell and waits until it is the active shell, as a demo expects. */
	public static void open(Shell shell) throws InterruptedException {
		shell.setSize(400, 300);
		shell.open();
		shell.forceActive();
		long end = System.currentTimeMillis() + 5000;
		// If the shell never becomes active within 5 s, the method returns anyway.
		while (display().getActiveShell() != shell && System.currentTimeMillis() < end) {
			pump(10);
		}
	}
}
