/*
 * Checks that the demo handler accepts an English default locale (UK) and rejects Japanese, and
 * that it names "en" as the supported locale.
 */
package com.velrator.e2studio.common.ui.smartdemo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class DemoHandlerTest {

	@Test
	void onlyEnglishIsSupported() {
		// The default locale is JVM-wide, so it is restored in the finally block before any other
		// test can run under the Japanese one.
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.UK);
			assertTrue(DemoHandler.isCurrentLocaleSupported());
			Locale.setDefault(Locale.JAPAN);
			assertFalse(DemoHandler.isCurrentLocaleSupported());
		} finally {
			Locale.setDefault(saved);
		}
		assertEquals("en", DemoHandler.getFormatedSupportedLocale());
	}
}
