// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.Installer), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import com.codesourcery.internal.installer.InstallManager;
import com.codesourcery.internal.installer.InstallPlatform;
import com.codesourcery.internal.installer.Log;

/**
 * Entry point of the installer framework: the command line of the application, the install area,
 * the data folder, the install manager and platform, images and logging.
 */
public final class Installer {
	/** Id of the framework bundle, used in statuses */
	public static final String ID = "com.codesourcery.installer"; //$NON-NLS-1$

	/** Names and sizes of the images the pages use: blank placeholders drawn in code */
	private static final String[] IMAGES = { "UPDATE_INSTALL", "UPDATE_ADD", "UPDATE_REMOVE", "UPDATE_FOLDER", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"COMPONENT_OPTIONAL", "COMPONENT_REQUIRED", "TITLE_ICON" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static Installer instance;

	private final String[] args;
	private InstallManager installManager;
	private InstallPlatform installPlatform;
	private ImageRegistry imageRegistry;

	private Installer(String[] args) {
		this.args = args;
	}

	/** @return the installer, made on first use from the application's command line */
	public static synchronized Installer getDefault() {
		if (instance == null) {
			String[] args = new String[0];
			try {
				if (Platform.isRunning())
					args = Platform.getApplicationArgs();
			}
			catch (RuntimeException | LinkageError e) {
				// not running inside OSGi: no command line
			}
			instance = new Installer(args);
		}
		return instance;
	}

	public synchronized IInstallManager getInstallManager() {
		if (installManager == null)
			installManager = new InstallManager();
		return installManager;
	}

	public synchronized IInstallPlatform getInstallPlatform() {
		if (installPlatform == null)
			installPlatform = new InstallPlatform();
		return installPlatform;
	}

	/** @return the arguments of the application */
	public String[] getCommandLine() {
		return args.clone();
	}

	/** @return <code>true</code> if an argument starts with the option */
	public boolean hasCommandLineOption(String option) {
		for (String arg : args) {
			if (arg.startsWith(option))
				return true;
		}
		return false;
	}

	/** @return the value after <code>=</code> of the option (quotes removed), or <code>null</code> */
	public String getCommandLineOption(String option) {
		for (String arg : args) {
			if (arg.startsWith(option + "=")) //$NON-NLS-1$
				return unquote(arg.substring(option.length() + 1));
		}
		return null;
	}

	private static String unquote(String value) {
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
			return value.substring(1, value.length() - 1);
		return value;
	}

	/** @return the folder the installer runs from (osgi.install.area), or <code>null</code> if it is not known */
	public File getInstallArea() {
		String area = System.getProperty("osgi.install.area"); //$NON-NLS-1$
		if (area == null)
			return null;
		try {
			URI uri = new URI(area.replace(" ", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
			if (uri.isAbsolute())
				return new File(uri);
		}
		catch (URISyntaxException | IllegalArgumentException e) {
			// a plain path
		}
		return new File(area);
	}

	/** @return a file of the install area */
	public File getInstallFile(String path) {
		File area = getInstallArea();
		if (area == null)
			throw new IllegalStateException(com.codesourcery.internal.installer.InstallMessages.Error_NoInstallArea);
		return path.isEmpty() ? area : new File(area, path);
	}

	/** @return the installer's data folder (set by the description, else .installer in the user's home), created if needed */
	public IPath getDataFolder() {
		IInstallDescription description = getInstallManager().getInstallDescription();
		IPath folder = description != null ? description.getDataLocation() : null;
		if (folder == null)
			folder = new Path(System.getProperty("user.home")).append(".installer"); //$NON-NLS-1$ //$NON-NLS-2$
		folder.toFile().mkdirs();
		return folder;
	}

	/** @return the shared images (made on first use) */
	public synchronized ImageRegistry getImageRegistry() {
		if (imageRegistry == null)
			initializeImages();
		return imageRegistry;
	}

	/** Registers the images the pages use. Needs a display. */
	public synchronized void initializeImages() {
		if (imageRegistry != null)
			return;
		imageRegistry = new ImageRegistry(Display.getDefault());
		for (String name : IMAGES) {
			int size = name.startsWith("COMPONENT") ? 16 : 32; //$NON-NLS-1$
			ImageData data = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
			int border = data.palette.getPixel(new RGB(128, 128, 128));
			int fill = data.palette.getPixel(new RGB(235, 235, 235));
			for (int x = 0; x < size; x++) {
				for (int y = 0; y < size; y++)
					data.setPixel(x, y, x == 0 || y == 0 || x == size - 1 || y == size - 1 ? border : fill);
			}
			imageRegistry.put(name, ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null));
		}
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static void log(Throwable e) {
		Log.getDefault().log(e);
	}

	public static void log(int severity, String message) {
		Log.getDefault().log(severity, message);
	}

	public static void logError(String message) {
		log(IStatus.ERROR, message);
	}

	/** Aborts the install. @throws CoreException always */
	public static void fail(String message) throws CoreException {
		fail(message, null);
	}

	/** Aborts the install. @throws CoreException always */
	public static void fail(String message, Throwable cause) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, ID, message, cause));
	}
}
