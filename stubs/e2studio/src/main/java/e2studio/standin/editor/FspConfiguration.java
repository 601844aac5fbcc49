/*
 * Stand-in for the vendor IDE's UI (e2 studio): the content of configuration.xml, kept in the plain
 * XML form of java.util.Properties (settings of the project wizard, threads with their properties and stacks).
 */
package e2studio.standin.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class FspConfiguration {

	private static final String THREAD = "thread."; //$NON-NLS-1$

	private final Properties settings = new Properties();
	private final List<FspThread> threads = new ArrayList<>();

	/** A new configuration with the wizard's settings and the "HAL/Common" thread. */
	public FspConfiguration(Map<String, String> wizardSettings) {
		settings.putAll(wizardSettings);
		threads.add(new FspThread("HAL/Common", "hal_common")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private FspConfiguration() {
	}

	public static FspConfiguration load(IFile file) throws CoreException {
		Properties properties = new Properties();
		try (InputStream in = file.getContents(true)) {
			properties.loadFromXML(in);
		} catch (IOException e) {
			throw new CoreException(Status.error(file.getFullPath() + " is not an FSP configuration", e)); //$NON-NLS-1$
		}
		FspConfiguration configuration = new FspConfiguration();
		for (String key : properties.stringPropertyNames()) {
			if (!key.startsWith(THREAD) && !"threads".equals(key)) { //$NON-NLS-1$
				configuration.settings.setProperty(key, properties.getProperty(key));
			}
		}
		int count = Integer.parseInt(properties.getProperty("threads", "0")); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < count; i++) {
			String prefix = THREAD + i + '.';
			FspThread thread = new FspThread("", ""); //$NON-NLS-1$ //$NON-NLS-2$
			for (FspThread.Property property : FspThread.PROPERTIES) {
				thread.set(property.key(), properties.getProperty(prefix + property.key(), thread.get(property.key())));
			}
			int stacks = Integer.parseInt(properties.getProperty(prefix + "stacks", "0")); //$NON-NLS-1$ //$NON-NLS-2$
			for (int j = 0; j < stacks; j++) {
				thread.getStacks().add(properties.getProperty(prefix + "stack." + j)); //$NON-NLS-1$
			}
			configuration.threads.add(thread);
		}
		return configuration;
	}

	public void save(IFile file) throws CoreException {
		// sorted, so that the file reads in order
		Properties properties = new Properties() {
			private static final long serialVersionUID = 1L;

			@Override
			public Set<Map.Entry<Object, Object>> entrySet() {
				TreeMap<Object, Object> sorted = new TreeMap<>();
				for (Map.Entry<Object, Object> entry : super.entrySet()) {
					sorted.put(entry.getKey(), entry.getValue());
				}
				return sorted.entrySet();
			}
		};
		properties.putAll(settings);
		properties.setProperty("threads", String.valueOf(threads.size())); //$NON-NLS-1$
		for (int i = 0; i < threads.size(); i++) {
			FspThread thread = threads.get(i);
			String prefix = THREAD + i + '.';
			for (FspThread.Property property : FspThread.PROPERTIES) {
				properties.setProperty(prefix + property.key(), thread.get(property.key()));
			}
			properties.setProperty(prefix + "stacks", String.valueOf(thread.getStacks().size())); //$NON-NLS-1$
			for (int j = 0; j < thread.getStacks().size(); j++) {
				properties.setProperty(prefix + "stack." + j, thread.getStacks().get(j)); //$NON-NLS-1$
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			properties.storeToXML(out, "FSP configuration", StandardCharsets.UTF_8); //$NON-NLS-1$
		} catch (IOException e) {
			throw new CoreException(Status.error(e.getMessage(), e));
		}
		write(file, out.toByteArray());
	}

	/** The project content generated from the configuration: a header listing the threads and their stacks. */
	public String generateHeader() {
		StringBuilder text = new StringBuilder("/* Generated from configuration.xml: board ") //$NON-NLS-1$
				.append(settings.getProperty("board", "")).append(", ").append(settings.getProperty("template", "")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				.append(" */\n#ifndef THREADS_H_\n#define THREADS_H_\n"); //$NON-NLS-1$
		for (FspThread thread : threads) {
			text.append("/* ").append(thread.getName()).append(": ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(thread.getStacks().isEmpty() ? "no stacks" : String.join("; ", thread.getStacks())) //$NON-NLS-1$ //$NON-NLS-2$
					.append(" */\n") //$NON-NLS-1$
					.append("#define ").append(thread.get("symbol").toUpperCase()).append("_PRIORITY (") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(thread.get("priority")).append(")\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return text.append("#endif\n").toString(); //$NON-NLS-1$
	}

	public String getSetting(String key) {
		return settings.getProperty(key, ""); //$NON-NLS-1$
	}

	public List<FspThread> getThreads() {
		return threads;
	}

	/** Writes a file of the workspace, creating it and its folders as needed. */
	public static void write(IFile file, byte[] content) throws CoreException {
		if (file.exists()) {
			file.setContents(new ByteArrayInputStream(content), true, true, null);
			return;
		}
		IContainer parent = file.getParent();
		if (parent instanceof IFolder folder && !folder.exists()) {
			folder.create(true, true, null);
		}
		file.create(new ByteArrayInputStream(content), true, null);
	}
}
