/*
 * Parses a driver package whose x86 and x86_64 INF lists both name one empty temp file by its file
 * URI, then expects the runner to report the failed install as a warning, not as an error.
 */
package com.velrator.e2studio.installer.internal.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.velrator.e2studio.installer.internal.packages.DriverComponentPackage;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The driver packages of the catalog: a driver that fails to install is reported. */
class DriverInstallRunnerTest {

	@TempDir
	File dir;

	@Test
	void aDriverThatCannotBeInstalledGivesAWarning() throws Exception {
		File inf = new File(dir, "sample_usb.inf");
		inf.createNewFile();
		// toURI gives a file: URI of the temp INF, wrapped here into a one-element JSON array.
		String infs = "[\"" + inf.toURI() + "\"]";
		DriverComponentPackage driver = new Gson().fromJson(
				"{ \"name\": \"Sample USB driver\", \"inf_x86_64\": " + infs + ", \"inf_x86\": " + infs + " }",
				DriverComponentPackage.class);

		// outside Windows the platform cannot install a driver
		IStatus status = new DriverInstallRunner(new Path(dir.getPath())).runDriverInstaller("Sample USB driver",
				driver, false, SubMonitor.convert(null, 10));

		assertEquals(IStatus.WARNING, status.getSeverity());
	}
}
