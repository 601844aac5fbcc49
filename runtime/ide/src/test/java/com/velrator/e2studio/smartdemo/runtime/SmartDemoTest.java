package com.velrator.e2studio.smartdemo.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled IDE (runtime/start.sh ide) with the Smart Demo example on a temporary workspace, as its README
 * command does, and checks what the demos changed; the second start, on the same workspace, checks what the first
 * one left for the next start.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SmartDemoTest {

	@TempDir
	static Path workspace;

	/**
	 * Output of the latest run only; each run replaces it.
	 */
	private String output;

	/** Runs the demos in the IDE, which closes after the last one. */
	private void run(String demos) throws IOException, InterruptedException {
		// The build must set the start.script system property, since ProcessBuilder throws
		// NullPointerException for a null argument. Merging stderr means the assertions search
		// both streams and only one pipe has to be read.
		ProcessBuilder builder = new ProcessBuilder("bash", System.getProperty("start.script"), "ide", "-data",
				workspace.toString()).redirectErrorStream(true);
		// English texts are needed because the assertions match English messages;
		// smartdemo.example.exit makes the IDE close after the last demo so the output stream
		// ends.
		builder.environment().put("JAVA_OPTS",
				"-Duser.language=en -Dsmartdemo.example.exit=true -Dsmartdemo.example=" + demos);
		Process process = builder.start();
		// Reads until end of stream before waiting, so the child never blocks on a full pipe.
		try (InputStream in = process.getInputStream()) {
			output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(process.waitFor(10, TimeUnit.MINUTES));
		// The log is the failure message, so a non-zero exit shows what the IDE printed.
		assertEquals(0, process.exitValue(), output);
	}

	private void assertShown(String... lines) {
		for (String line : lines) {
			// The supplier builds the long message only when the line is missing.
			assertTrue(output.contains(line), () -> "missing: " + line + "\n" + output);
		}
	}

	private String read(String file) throws IOException {
		return Files.readString(workspace.resolve(file));
	}

	/**
	 * Instance-scope preference file of a bundle, kept in the workspace metadata.
	 */
	private static String settings(String bundle) {
		return ".metadata/.plugins/org.eclipse.core.runtime/.settings/" + bundle + ".prefs";
	}

	@Test
	@Order(1)
	void demosChangeTheIde() throws Exception {
		// Demo ids are passed as one comma-separated property value.
		run("notifications,project,demoProject,openFile,editor,thread,newThread,newStack,stack,textProp,comboProp,"
				+ "generate,preferences,license,debug,debugTab,menuDebugTab,scriptEngine,synergy,error");
		// Demos not listed here are checked by their own messages below; "error" ends with CANCEL.
		for (String demo : List.of("project", "demoProject", "thread", "newThread", "newStack", "stack", "textProp",
				"comboProp", "generate", "preferences", "license", "debug", "debugTab", "menuDebugTab", "synergy")) {
			// The trailing ";" keeps "OK debug" from matching the output of "OK debugTab;".
			assertShown("SmartDemo job ended: OK " + demo + ";");
		}

		// start-up notifications: "new project help" opens the cheat sheet, "don't show" turns them off
		assertShown("Smart Demo notifications: 2", "cheat sheet: [Smart Demo: Renesas RA projects]",
				"dialog: Information: [Smart Demo notifications will no longer be shown.]");
		// the start dialog once: its "Don't show this message again." is stored and the preference page shows it
		assertEquals(1, output.split("Start dialog shown").length - 1, output);
		// "[ ]" is an unchecked box, so the page reads the stored choice.
		assertShown("[ ] &Show warning dialog at the start of demonstrations");
		assertTrue(read(settings("com.velrator.e2studio.common.ui.smartdemo")).contains("smartDemo.startDialog=false"));

		// projects of the RA wizard (named, then demo_0) and of the Synergy one
		assertTrue(read("blinky/.project").contains("com.velrator.cdt.ddsc.contentgen.ddscNature"));
		// The second RA project took the default name demo_0.
		assertTrue(Files.exists(workspace.resolve("demo_0/configuration.xml")));
		assertTrue(read("synergy_blinky/.project").contains("com.velrator.cdt.synergy.contentgen.synergyNature"));

		// the FSP Configuration editor on the page asked for, with a thread and a stack added and properties set
		assertShown("OK openFile; editor: [blinky] FSP Configuration on page Summary",
				"OK editor; editor: [blinky] FSP Configuration on page Threads",
				"OK thread; editor: [blinky] FSP Configuration on page Threads, selected HAL/Common",
				"OK synergy; editor: [synergy_blinky] FSP Configuration");
		// configuration.xml is in the java.util.Properties XML format; another format makes
		// loadFromXML throw.
		Properties configuration = new Properties();
		try (InputStream in = Files.newInputStream(workspace.resolve("blinky/configuration.xml"))) {
			configuration.loadFromXML(in);
		}
		assertEquals("Blinky Thread", configuration.getProperty("thread.1.name"));
		assertEquals("UART (r_sci_uart)", configuration.getProperty("thread.0.stack.0"));
		assertEquals("blinky_thread", configuration.getProperty("thread.1.symbol"));
		assertEquals("Dynamic", configuration.getProperty("thread.1.memory"));
		assertTrue(read("blinky/ra_gen/threads.h").contains("BLINKY_THREAD_PRIORITY"));
		assertTrue(Files.exists(workspace.resolve("synergy_blinky/ra_gen/threads.h")));

		// licence page with its file area, launches of the hardware debug configuration, the Main tab, EASE
		assertShown("Choose an evaluation or purchased license file.", "launch: blinky Debug (debug)",
				"dialog: Debug Configurations: [", "C/C++ Application:", "ScriptHelper.createScriptEngine: org.eclipse.ease");
		// Counts occurrences as pieces minus one. split drops trailing empty pieces, so this holds
		// while more output follows the last match: "a X b X" splits into 2 pieces and counts 1.
		assertEquals(2, output.split("blinky Debug: debug of Debug/blinky.elf").length - 1, output);

		// a step that fails ends the job with the error dialog
		assertShown("SmartDemo job ended: CANCEL error;",
				"dialog: Unable to continue Smart Demo automation: [Unable to find project with name: missing_project]");
	}

	/**
	 * This test needs the workspace and preferences written by test 1.
	 */
	@Test
	@Order(2)
	void nextStartShowsNoNotificationsNorStartDialog() throws Exception {
		// RA ones off since a DDSC project was created, Synergy ones by "don't show"
		String notifications = read(settings("org.eclipse.mylyn.commons.notifications.ui"));
		// Popup=false is how the notification sink stores "off" per event.
		assertTrue(notifications.contains("ddsc.smartdemo.notificationevent.org.eclipse.mylyn.commons.notifications.sink.Popup=false"));
		assertTrue(notifications.contains("synergy.smartdemo.notificationevent.org.eclipse.mylyn.commons.notifications.sink.Popup=false"));

		run("notifications,generate");
		assertShown("Smart Demo notifications: 0", "SmartDemo job ended: OK editor;", "SmartDemo job ended: OK generate;");
		// The first run stored startDialog=false, so the dialog must not come back.
		assertFalse(output.contains("Start dialog shown"), output);
	}
}
