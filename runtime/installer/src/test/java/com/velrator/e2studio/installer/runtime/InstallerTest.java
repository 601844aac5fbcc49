package com.velrator.e2studio.installer.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled installer (runtime/start.sh installer) in Equinox on the sample install area, the way its
 * users run it: -help, and silent installs into a temporary location with a temporary home (data folder).
 */
class InstallerTest {

	/**
	 * Per instance, so each test gets its own install location, status file and home.
	 */
	@TempDir
	Path tmp;

	private String output;

	/** Runs the installer with the arguments. @return its exit code */
	private int run(String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>(List.of("bash", System.getProperty("start.script"), "installer"));
		command.addAll(List.of(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		// Redirecting user.home puts the data folder and the p2 profile under tmp, where the
		// profile search below looks.
		builder.environment().put("JAVA_OPTS", "-Duser.home=" + tmp.resolve("home"));
		Process process = builder.start();
		// Drains the merged output before waiting, so the installer cannot block on a full pipe.
		try (InputStream in = process.getInputStream()) {
			output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(process.waitFor(5, TimeUnit.MINUTES));
		// exitValue is only valid here because waitFor returned true.
		return process.exitValue();
	}

	private int silent(String families) throws IOException, InterruptedException {
		// Custom install with the given comma-separated families; the installer writes status=OK
		// or status=ERROR to the status file.
		return run("-install.silent", "-install.location=" + tmp.resolve("inst"), "-install.status=" + tmp.resolve("status"),
				"-install.Dvelrator.installType=custom", "-install.Dvelrator.deviceFamilies=" + families);
	}

	private String read(String file) throws IOException {
		return Files.readString(tmp.resolve(file));
	}

	@Test
	void helpPrintsTheUsage() throws Exception {
		assertEquals(0, run("-help"), output);
		assertTrue(output.contains("-install.status=\"<status file path>\""), output);
	}

	@Test
	void silentInstallInstallsEveryKindOfPackage() throws Exception {
		assertEquals(0, silent("ra"), output);
		assertTrue(output.contains("Selecting Custom install...\nSelecting RA family...\nSelecting Sample GCC toolchain..."), output);
		assertTrue(read("status").startsWith("status=OK"), read("status"));
		// archive extracted, its properties file edited, its toolchain stored
		assertTrue(Files.isRegularFile(tmp.resolve("inst/toolchains/sample-gcc/bin/sample-gcc")));
		// install.dir in the extracted file must have been replaced by the real install location.
		assertTrue(read("inst/toolchains/sample-gcc/toolchain.properties").contains("install.dir=" + tmp.resolve("inst")));
		assertTrue(read("inst/.settings/toolchains.json").contains("\"typeId\": \"com.velrator.toolchain.gcc\""));
		// the external installer ran through the ProcessRunner service
		assertTrue(read("inst/vendor/vendor-flash.txt").contains("installed by vendor-setup.sh"));
		assertTrue(Files.exists(tmp.resolve("inst/uninstall/force_currentuser")));
		// the p2 units of the type, the family and the catalog's p2 package are in the install profile
		String profile;
		try (Stream<Path> files = Files.walk(tmp.resolve("home"))) {
			// p2 names profile files by timestamp, so the last one in sorted order is the newest
			// state; orElseThrow fails the test if none was written.
			Path file = files.filter(f -> f.toString().endsWith(".profile.gz")).sorted().reduce((a, b) -> b).orElseThrow();
			try (InputStream in = new GZIPInputStream(Files.newInputStream(file))) {
				profile = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		// Matches unit entries as p2 writes them in the profile XML, with single quotes.
		for (String unit : List.of("com.velrator.sample.ide", "com.velrator.sample.ra", "com.velrator.sample.tool"))
			assertTrue(profile.contains("unit id='" + unit + "'"), unit);
	}

	@Test
	void unknownFamilyEndsWithAnErrorStatus() throws Exception {
		// the application returns -1, which the launcher gives to the shell as 255
		assertEquals(255, silent("ra,nosuch"), output);
		assertTrue(read("status").startsWith("status=ERROR"), read("status"));
		assertTrue(read("status").contains("Unknown family: nosuch"), read("status"));
		// The unknown family is rejected before anything is written to the install location.
		assertTrue(Files.notExists(tmp.resolve("inst")));
	}
}
