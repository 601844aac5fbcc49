/*
 * Checks E2InstallVerifier's location rules by building folders in a JUnit temp directory and
 * comparing the status message for each case.
 */
package com.velrator.e2studio.installer.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The install location rules. */
class E2InstallVerifierTest {

	@TempDir
	File dir;

	private IStatus verify(File location) {
		return new E2InstallVerifier().verifyInstallLocation(new Path(location.getAbsolutePath()));
	}

	/**
	 * Creates an empty file at location/relative, with its parent folders, and returns the
	 * location, not the file; withFile("e2", "eclipse/e2studio.exe") gives dir/e2 holding
	 * eclipse/e2studio.exe.
	 */
	private File withFile(String name, String relative) throws Exception {
		File location = new File(dir, name);
		File file = new File(location, relative);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return location;
	}

	@Test
	void rejectsSpacesAndForeignInstallations() throws Exception {
		// The folder is never created, so the space in its name alone yields the spaces error.
		assertEquals(E2InstallMessages.E2InstallVerifier_SpacesError, verify(new File(dir, "with space")).getMessage());
		assertEquals(E2InstallMessages.E2InstallVerifier_ExistingEclipseError,
				verify(withFile("eclipse", "eclipse/eclipsec.exe")).getMessage());
		// an e2 studio that no install manifest describes
		assertEquals(E2InstallMessages.E2InstallVerifier_ExistingE2StudioError,
				verify(withFile("e2", "eclipse/e2studio.exe")).getMessage());
	}

	@Test
	void acceptsANewFolder() {
		// A path that does not exist yet is accepted.
		assertTrue(verify(new File(dir, "new")).isOK());
	}
}
