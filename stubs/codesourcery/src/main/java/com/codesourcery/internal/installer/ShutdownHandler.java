// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.ShutdownHandler), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Removes folders when the installer ends. */
public final class ShutdownHandler {
	private static final ShutdownHandler INSTANCE = new ShutdownHandler();

	private final List<File> folders = new ArrayList<>();
	private final List<Boolean> onlyIfEmpty = new ArrayList<>();

	private ShutdownHandler() {
		Runtime.getRuntime().addShutdownHook(new Thread(this::removeAll, "Installer shutdown")); //$NON-NLS-1$
	}

	public static ShutdownHandler getDefault() {
		return INSTANCE;
	}

	/** Removes the folder (with its content, or only if it is empty) when the installer ends. */
	public synchronized void addDirectoryToRemove(String path, boolean onlyIfEmpty) {
		folders.add(new File(path));
		this.onlyIfEmpty.add(onlyIfEmpty);
	}

	private synchronized void removeAll() {
		for (int i = 0; i < folders.size(); i++) {
			File folder = folders.get(i);
			String[] content = folder.list();
			if (!onlyIfEmpty.get(i) || (content != null && content.length == 0))
				InstallUtils.deleteTree(folder);
		}
	}
}
