/*
 * On uninstall, deletes a folder under the user's home directory whose name is derived from the
 * install location. getSupportArea rebuilds that path from the product id in the install's
 * .eclipseproduct file and a number that getHashCode computes from the install path. run deletes
 * the folder only if it exists as a directory. A failure while building the path gives null and
 * skips deletion, and a failed delete is only printed.
 */
package com.velrator.e2studio.installer.internal.actions;

import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstallProduct;
import com.codesourcery.installer.actions.AbstractInstallAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.p2.core.IProvisioningAgent;

public class RemoveSupportFilesAreaAction extends AbstractInstallAction {

	private static final String PROPERTY_USER_HOME = "user.home"; //$NON-NLS-1$
	private static final String PROPERTY_PRODUCT_ID = "id"; //$NON-NLS-1$
	private static final String ECLIPSE = "eclipse"; //$NON-NLS-1$
	private static final String PRODUCT_FILENAME = ".eclipseproduct"; //$NON-NLS-1$

	public RemoveSupportFilesAreaAction() {
		super("removeSupportFilesAreaAction");
	}

	@Override
	public void run(IProvisioningAgent agent, IInstallProduct product,
			IInstallMode mode, IProgressMonitor monitor) throws CoreException {
		// Only uninstall does anything here; install and other modes, and a null product, are
		// ignored.
		if (mode.isUninstall() && product != null) {
			IPath supportArea = getSupportArea(product);
			if (supportArea != null) {
				File supportAreaDir = supportArea.toFile();
				if (supportAreaDir.exists()
						&& supportAreaDir.isDirectory()) {
					try {
						FileUtils.deleteDirectory(supportAreaDir);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Example: an install folder hashing to 12345, with id "app" in its product file, gives
	 * user.home/.eclipse/app_12345. Without the file, or if it cannot be read, the result is
	 * user.home/.eclipse/12345. A missing or blank id falls back to "eclipse".
	 */
	private IPath getSupportArea(IInstallProduct product) {
		try {
			IPath installDir = product.getInstallLocation();
			String installDirHashCode = getHashCode(installDir.toFile());
			String appName = '.' + ECLIPSE;
			File eclipseProduct = new File(installDir.toOSString(),
					PRODUCT_FILENAME);
			if (eclipseProduct.exists()) {
				Properties props = new Properties();
				try (FileInputStream in = new FileInputStream(eclipseProduct)) {
					props.load(in);
					String appId = props.getProperty(PROPERTY_PRODUCT_ID);
					if ((appId == null) || (appId.trim().length() == 0)) {
						appId = ECLIPSE;
					}
					appName = appName + File.separator + appId + '_'
							+ installDirHashCode;
				} catch (IOException e) {
					appName = appName + File.separator + installDirHashCode;
				}
			} else {
				appName = appName + File.separator + installDirHashCode;
			}
			String userHome = System.getProperty(PROPERTY_USER_HOME);
			return new Path(userHome).append(appName);
		} catch(Exception ex) {
			return null;
		}
	}

	/**
	 * Hashes the canonical path, or the absolute path if resolving it fails, and flips a negative
	 * result so that no minus sign is written.
	 */
	private String getHashCode(File file) {
		int hashCode = 0;
		try {
			hashCode = file.getCanonicalPath().hashCode();
		} catch (IOException ioe) {
			// fallback on absolute path
			hashCode = file.getAbsolutePath().hashCode();
		}
		if (hashCode < 0) {
			hashCode = -hashCode;
		}
		return String.valueOf(hashCode);
	}

}
