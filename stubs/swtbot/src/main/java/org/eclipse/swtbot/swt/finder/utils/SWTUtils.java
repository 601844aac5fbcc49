/* Part of the SWTBot stand-in (org.eclipse.swtbot.*): reflective helpers shared by its matchers and widgets. */
package org.eclipse.swtbot.swt.finder.utils;

import java.lang.reflect.Method;

/** Calls the getters that SWT widgets share by name but not by type ({@code getText()}, {@code getParent()}, ...). */
public final class SWTUtils {

	private SWTUtils() {
	}

	/** The result of the public no-argument method {@code name} of {@code target}, or null when it has none. */
	public static Object call(Object target, String name) {
		try {
			Method method = target.getClass().getMethod(name);
			method.setAccessible(true);
			return method.invoke(target);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	/** The widget's own text, mnemonics and accelerators included; null when it has none. */
	public static String getText(Object widget) {
		Object text = call(widget, "getText"); //$NON-NLS-1$
		return text instanceof String ? (String) text : null;
	}

	/** The text as shown: mnemonic markers removed, accelerator text after a tab cut off. */
	public static String visible(String text) {
		return text == null ? null : text.split("\t", 2)[0].replaceAll("&(.)", "$1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
