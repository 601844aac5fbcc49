// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.InstallManifest), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.codesourcery.installer.IInstallProduct;
import com.codesourcery.installer.Installer;

/**
 * The record of the products installed in a location: uninstall/installer.manifest (product ids, names, versions,
 * p2 profiles and the ids of their install actions) and uninstall/&lt;product id&gt;.files (the files the install added).
 */
public class InstallManifest {
	/** Folder of the install location holding the uninstall data */
	public static final String UNINSTALL_FOLDER = "uninstall"; //$NON-NLS-1$
	private static final String PRODUCTS = "products"; //$NON-NLS-1$

	private final IPath location;
	private final Properties properties = new Properties();

	public InstallManifest(IPath location) {
		this.location = location;
	}

	public static File getManifestFile(IPath location) {
		return location.append(UNINSTALL_FOLDER).append("installer.manifest").toFile(); //$NON-NLS-1$
	}

	/** @return the manifest of the location, or <code>null</code> if the location has none */
	public static InstallManifest loadManifest(IPath location) throws CoreException {
		File file = getManifestFile(location);
		if (!file.exists())
			return null;
		InstallManifest manifest = new InstallManifest(location);
		try (InputStream in = new FileInputStream(file)) {
			manifest.properties.load(in);
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Installer.ID, e.getMessage(), e));
		}
		return manifest;
	}

	public String[] getProductIds() {
		return list(PRODUCTS).toArray(new String[0]);
	}

	/** @return the recorded product, or <code>null</code> */
	public InstallProduct getProduct(String id) {
		if (!list(PRODUCTS).contains(id))
			return null;
		return new InstallProduct(id, properties.getProperty(id + ".name"), properties.getProperty(id + ".version"), //$NON-NLS-1$ //$NON-NLS-2$
				location, properties.getProperty(id + ".installFolder"), properties.getProperty(id + ".profile")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public InstalledProduct[] getInstalledProducts() {
		List<InstalledProduct> products = new ArrayList<>();
		for (String id : list(PRODUCTS)) {
			products.add(new InstalledProduct(id, properties.getProperty(id + ".name"), properties.getProperty(id + ".version"), //$NON-NLS-1$ //$NON-NLS-2$
					properties.getProperty(id + ".category"), location)); //$NON-NLS-1$
		}
		return products.toArray(new InstalledProduct[0]);
	}

	/** @return the ids of the product's install actions, in the order they ran */
	public String[] getActionIds(String productId) {
		return list(productId + ".actions").toArray(new String[0]); //$NON-NLS-1$
	}

	/** @return the files the product's install added, relative to the location */
	public List<String> getFiles(String productId) throws CoreException {
		File file = getFilesFile(productId);
		try {
			return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Installer.ID, e.getMessage(), e));
		}
	}

	/** Records a product (again, after an update: actions and files are added to those already recorded). */
	public void addProduct(IInstallProduct product, String category, String profileId, String installFolder, List<String> actionIds,
			List<String> files) throws CoreException {
		String id = product.getId();
		Set<String> ids = list(PRODUCTS);
		ids.add(id);
		properties.setProperty(PRODUCTS, String.join(",", ids)); //$NON-NLS-1$
		properties.setProperty(id + ".name", product.getName()); //$NON-NLS-1$
		properties.setProperty(id + ".version", product.getVersionString()); //$NON-NLS-1$
		set(id + ".category", category); //$NON-NLS-1$
		set(id + ".profile", profileId); //$NON-NLS-1$
		set(id + ".installFolder", installFolder); //$NON-NLS-1$
		Set<String> actions = list(id + ".actions"); //$NON-NLS-1$
		actions.addAll(actionIds);
		properties.setProperty(id + ".actions", String.join(",", actions)); //$NON-NLS-1$ //$NON-NLS-2$
		Set<String> allFiles = new LinkedHashSet<>(getFiles(id));
		allFiles.addAll(files);
		try {
			getFilesFile(id).getParentFile().mkdirs();
			Files.write(getFilesFile(id).toPath(), allFiles, StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Installer.ID, e.getMessage(), e));
		}
	}

	public void removeProduct(String id) {
		Set<String> ids = list(PRODUCTS);
		ids.remove(id);
		properties.setProperty(PRODUCTS, String.join(",", ids)); //$NON-NLS-1$
		properties.keySet().removeIf(key -> ((String) key).startsWith(id + ".")); //$NON-NLS-1$
		getFilesFile(id).delete();
	}

	/** Writes the manifest, or deletes it (and an empty uninstall folder) when no product is left. */
	public void save() throws CoreException {
		File file = getManifestFile(location);
		if (list(PRODUCTS).isEmpty()) {
			file.delete();
			file.getParentFile().delete();
			return;
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, "Installed products"); //$NON-NLS-1$
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Installer.ID, e.getMessage(), e));
		}
	}

	private File getFilesFile(String productId) {
		return location.append(UNINSTALL_FOLDER).append(productId + ".files").toFile(); //$NON-NLS-1$
	}

	private Set<String> list(String key) {
		String value = properties.getProperty(key, ""); //$NON-NLS-1$
		return new LinkedHashSet<>(value.isEmpty() ? List.of() : Arrays.asList(value.split(","))); //$NON-NLS-1$
	}

	private void set(String key, String value) {
		if (value != null)
			properties.setProperty(key, value);
	}
}
