package com.velrator.e2studio.installer.internal.packages.toolchains;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Stores the toolchains registered by installed packages in the installed
 * product, as a JSON array (the catalog's "toolchain" format) in
 * <code>&lt;install root&gt;/.settings/toolchains.json</code>. Entries saved by
 * earlier installs into the same root are kept.
 */
public class ToolchainStore {

	/**
	 * Relative to the install root passed to the constructor.
	 */
	public static final String STORE_FILE = ".settings/toolchains.json"; //$NON-NLS-1$

	private final IPath fInstallRoot;
	private final List<IToolchainInstance> fEntries = new ArrayList<>();

	public ToolchainStore(IPath installRoot) {
		fInstallRoot = installRoot;
	}

	public void addEntry(IToolchainInstance toolchain) {
		fEntries.add(toolchain);
	}

	/**
	 * Appends the added entries that the store of the install root does not
	 * hold yet. Nothing is written when no entry was added.
	 */
	public void saveToInstanceStore() {
		if (fEntries.isEmpty())
			return;

		File storeFile = fInstallRoot.append(STORE_FILE).toFile();
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try {
			JsonArray stored = new JsonArray();
			if (storeFile.exists()) {
				try (Reader reader = Files.newBufferedReader(storeFile.toPath(), StandardCharsets.UTF_8)) {
					// A file that is not valid JSON makes parseReader throw an unchecked
					// exception. It is not caught below.
					JsonElement existing = JsonParser.parseReader(reader);
					// Stored content other than an array is dropped, and the file is rewritten
					// with only the new entries.
					if (existing.isJsonArray())
						stored = existing.getAsJsonArray();
				}
			}
			for (IToolchainInstance entry : fEntries) {
				JsonElement element = gson.toJsonTree(entry);
				// JsonElement equality compares every field. Only exact duplicates are skipped; an
				// entry that differs in any attribute is appended.
				if (!stored.contains(element))
					stored.add(element);
			}

			storeFile.getParentFile().mkdirs();
			try (Writer writer = Files.newBufferedWriter(storeFile.toPath(), StandardCharsets.UTF_8)) {
				gson.toJson(stored, writer);
			}
			// Cleared only after a successful write, so a save that failed can be retried with the
			// same entries.
			fEntries.clear();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
