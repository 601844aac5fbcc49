package com.velrator.e2studio.installer.internal.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Bundle of all images used by the installer.
 */
@SuppressWarnings("restriction")
public final class InstallerImages {

	// The image registry
	private static ImageRegistry imageRegistry;

	static {
		// Runs before the key constants below, which works only because they are compile-time
		// constants inlined by the compiler.
		initializeImages();
	}

	/**
	 * Icon for Ok state
	 */
	public static final String STATE_OK = "state_ok"; //$NON-NLS-1$

	/**
	 * Icon for warning state
	 */
	public static final String STATE_WARNING = "state_warning"; //$NON-NLS-1$

	/**
	 * Icon for fail state
	 */
	public static final String STATE_FAIL = "state_fail"; //$NON-NLS-1$

	/**
	 * Icon for pending state
	 */
	public static final String STATE_PENDING = "state_pending"; //$NON-NLS-1$

	/**
	 * Initialize the installer images.
	 */
	public static void initializeImages() {
		if (imageRegistry == null) {
			// Any failure is swallowed, so the ids registered before it stay and later ones are
			// missing; later calls never retry once the registry exists.
			try {
				// The no-argument constructor binds to the current thread's display.
				imageRegistry = new ImageRegistry();
				Bundle bundle = FrameworkUtil.getBundle(InstallerImages.class);

				URL imagePathUrl = FileLocator.find(bundle, new Path("images/state_ok.png"), null); //$NON-NLS-1$
				imageRegistry.put(STATE_OK, ImageDescriptor.createFromURL(imagePathUrl));

				imagePathUrl = FileLocator.find(bundle, new Path("images/state_warning.png"), null); //$NON-NLS-1$
				imageRegistry.put(STATE_WARNING, ImageDescriptor.createFromURL(imagePathUrl));

				imagePathUrl = FileLocator.find(bundle, new Path("images/state_fail.png"), null); //$NON-NLS-1$
				imageRegistry.put(STATE_FAIL, ImageDescriptor.createFromURL(imagePathUrl));

				imagePathUrl = FileLocator.find(bundle, new Path("images/state_pending.png"), null); //$NON-NLS-1$
				imageRegistry.put(STATE_PENDING, ImageDescriptor.createFromURL(imagePathUrl));
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * @return the image descriptor for the given icon id.
	 */
	public static ImageDescriptor getDescriptor(String id) {
		// An id that was never registered gives null.
		return imageRegistry.getDescriptor(id);
	}

}
