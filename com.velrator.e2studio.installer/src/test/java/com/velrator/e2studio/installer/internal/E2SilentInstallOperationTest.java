/*
 * Drives the silent install's pre-install setup from install-data properties and a small
 * Gson-parsed config, capturing what it prints to standard output as a list of lines. The
 * properties and the config are set on shared singletons, so each call of setUp overwrites the
 * state left by the previous one, and the chosen type stays readable from the manager after the
 * call.
 */
package com.velrator.e2studio.installer.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.codesourcery.installer.IInstallData;
import com.codesourcery.installer.Installer;
import com.google.gson.Gson;
import com.velrator.e2studio.installer.internal.config.E2InstallerConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/** The choices a silent install makes before installing. */
class E2SilentInstallOperationTest {

	/**
	 * Two install types and two families; an empty selection is expected to pick the first type,
	 * Simple, and both families in the order listed.
	 */
	private static final String CONFIG = """
			{ "typeConfigs": [ { "id": "simple", "name": "Simple", "installType": "SIMPLE" },
			                   { "id": "custom", "name": "Custom", "installType": "CUSTOM" } ],
			  "deviceFamilies": { "famA": { "name": "Family A" }, "famB": { "name": "Family B" } },
			  "packageCatalogs": [] }
			""";

	/** @return the console lines of the setup */
	private static List<String> setUp(String installType, String families) throws CoreException {
		IInstallData data = Installer.getDefault().getInstallManager().getInstallData();
		data.setProperty("velrator.installType", installType);
		data.setProperty("velrator.deviceFamilies", families);
		E2InstallManager.getInstance().setInstallerConfig(new Gson().fromJson(CONFIG, E2InstallerConfig.class));

		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Autoflush and UTF-8 make every println reach the buffer before it is decoded; the
		// finally restores the real stream even when the setup throws.
		System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
		try {
			new E2SilentInstallOperation().doPreInstallSetup(new NullProgressMonitor());
		} finally {
			System.setOut(stdout);
		}
		// lines() splits on any line terminator, so the result does not depend on the platform's
		// line separator.
		return console.toString(StandardCharsets.UTF_8).lines().toList();
	}

	@Test
	void selectsTheTypeAndFamiliesOfTheInstallData() throws CoreException {
		assertEquals(List.of("Selecting Custom...", "Selecting Family B..."), setUp("custom", "famB"));
		// The selected type stays in the manager singleton after setUp returns.
		assertEquals("custom", E2InstallManager.getInstance().getTypeConfig().getId());

		// no families given: all of them
		assertEquals(List.of("Selecting Simple...", "Selecting Family A...", "Selecting Family B..."), setUp("", ""));
	}
}
