// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.Log), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;

import org.eclipse.core.runtime.IStatus;

import com.codesourcery.installer.Installer;

/** The install log: installer.log in the data folder; error and warning messages also go to the console. */
public final class Log {
	private static final Log INSTANCE = new Log();

	private Log() {
	}

	public static Log getDefault() {
		return INSTANCE;
	}

	public void log(String message) {
		log(IStatus.INFO, message);
	}

	public void log(int severity, String message) {
		String level = severity == IStatus.ERROR ? "ERROR" : severity == IStatus.WARNING ? "WARNING" : "INFO"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (severity == IStatus.ERROR || severity == IStatus.WARNING)
			System.err.println(level + " " + message); //$NON-NLS-1$
		write(level + " " + message); //$NON-NLS-1$
	}

	/** Writes the exception with its stack trace to the log file only. */
	public void log(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		write("ERROR " + trace); //$NON-NLS-1$
	}

	private synchronized void write(String entry) {
		String line = LocalDateTime.now() + " " + entry; //$NON-NLS-1$
		try (PrintWriter out = new PrintWriter(new FileWriter(Installer.getDefault().getDataFolder().append("installer.log").toFile(), true))) { //$NON-NLS-1$
			out.println(line);
		}
		catch (IOException | RuntimeException e) {
			// the log is best effort
		}
	}
}
