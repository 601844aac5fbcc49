// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.InstallManager), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.osgi.util.NLS;

import com.codesourcery.installer.IInstallAction;
import com.codesourcery.installer.IInstallData;
import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.IInstallManager;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstallModule;
import com.codesourcery.installer.IInstallProduct;
import com.codesourcery.installer.IInstallVerifier;
import com.codesourcery.installer.IInstallWizardPage;
import com.codesourcery.installer.IInstalledProduct;
import com.codesourcery.installer.IProductRange;
import com.codesourcery.installer.Installer;

/**
 * The install manager: mode, data, description, location, modules, installed products, and the install itself.
 * <p>
 * An install loads the install repositories, runs the modules' actions (those supported on this os and arch)
 * in the order of their phases, and records the product, its action ids and the files it added in the
 * manifest of the install location. An uninstall rebuilds the recorded actions by id (extension point
 * com.codesourcery.installer.actions), runs them in uninstall mode and removes the recorded files.
 */
public class InstallManager implements IInstallManager {
	/** Extension point of install modules: &lt;module id="" class=""/&gt; */
	public static final String MODULES_EXTENSION = "com.codesourcery.installer.modules"; //$NON-NLS-1$
	/** Extension point of install actions, to rebuild them for an uninstall: &lt;action id="" class=""/&gt; */
	public static final String ACTIONS_EXTENSION = "com.codesourcery.installer.actions"; //$NON-NLS-1$
	private static final String DESCRIPTION_FILE = "installer.properties"; //$NON-NLS-1$
	private static final String PRODUCTS_FILE = "installed-products.txt"; //$NON-NLS-1$

	private InstallMode installMode = new InstallMode(true);
	private final InstallData installData = new InstallData(Installer.getDefault().getCommandLine());
	private InstallDescription installDescription;
	private boolean descriptionLoaded;
	private IPath installLocation;
	private IInstalledProduct targetProduct;
	private IInstallModule[] modules;

	@Override
	public IInstallMode getInstallMode() {
		return installMode;
	}

	/** Replaces the mode (an uninstall chosen on a setup page); the run mode is kept. */
	public void setInstallMode(InstallMode mode) {
		mode.setRunMode(installMode.getRunMode());
		installMode = mode;
	}

	@Override
	public IInstallData getInstallData() {
		return installData;
	}

	/** @return the description of -install.desc or installer.properties in the install area, or <code>null</code> if there is none */
	@Override
	public synchronized IInstallDescription getInstallDescription() {
		if (!descriptionLoaded) {
			descriptionLoaded = true;
			File file = getDescriptionFile();
			if (file != null && file.isFile()) {
				try {
					installDescription = new InstallDescription(file);
				}
				catch (IOException | RuntimeException e) {
					Installer.log(e);
				}
			}
			if (installDescription != null) {
				installMode.setPatch(installDescription.isPatch());
				String location = Installer.getDefault().getCommandLineOption("-install.location"); //$NON-NLS-1$
				if (location != null)
					installDescription.setRootLocation(InstallUtils.resolvePath(location));
			}
		}
		return installDescription;
	}

	private static File getDescriptionFile() {
		String option = Installer.getDefault().getCommandLineOption("-install.desc"); //$NON-NLS-1$
		File area = Installer.getDefault().getInstallArea();
		if (option == null)
			return area != null ? new File(area, DESCRIPTION_FILE) : null;
		if (option.startsWith("file:")) //$NON-NLS-1$
			return new File(URI.create(option.replace(" ", "%20"))); //$NON-NLS-1$ //$NON-NLS-2$
		File file = new File(option);
		return file.isAbsolute() || area == null ? file : new File(area, option);
	}

	private IInstallDescription requireDescription() throws CoreException {
		IInstallDescription description = getInstallDescription();
		if (description == null)
			Installer.fail(NLS.bind(InstallMessages.Error_NoDescription, getDescriptionFile()));
		return description;
	}

	@Override
	public IPath getInstallLocation() {
		return installLocation;
	}

	@Override
	public void setInstallLocation(IPath location, IProgressMonitor monitor) throws CoreException {
		IStatus status = getVerifier().verifyInstallLocation(location);
		if (status.getSeverity() == IStatus.ERROR)
			throw new CoreException(status);
		installLocation = location;
	}

	/** @return the verifier of install locations */
	protected IInstallVerifier getVerifier() {
		return new GeneralInstallVerifier();
	}

	/**
	 * Sets the installed product a setup page chose to update, upgrade, patch or uninstall (the install goes to its
	 * location), or <code>null</code> for a new install.
	 */
	public void setTargetProduct(IInstalledProduct product) {
		targetProduct = product;
		IInstallDescription description = getInstallDescription();
		installMode.setUpdate(false);
		installMode.setUpgrade(false);
		if (product == null) {
			installLocation = null;
			RepositoryManager.getDefault().setInstalledProfile(null);
			return;
		}
		installLocation = product.getInstallLocation();
		try {
			InstallManifest manifest = InstallManifest.loadManifest(installLocation);
			InstallProduct installed = manifest != null ? manifest.getProduct(product.getId()) : null;
			RepositoryManager.getDefault().setInstalledProfile(installed != null && installMode.isInstall() ? installed.getProfileId() : null);
		}
		catch (CoreException e) {
			Installer.log(e);
		}
		if (installMode.isInstall() && description != null && product.getId().equals(description.getProductId())) {
			int compare = description.getProductVersion().compareTo(product.getVersion());
			installMode.setUpdate(compare == 0);
			installMode.setUpgrade(compare > 0);
		}
	}

	public IInstalledProduct getTargetProduct() {
		return targetProduct;
	}

	// Installed products

	private File getProductsFile() {
		return Installer.getDefault().getDataFolder().append(PRODUCTS_FILE).toFile();
	}

	/** @return the locations with installed products: those recorded in the data folder and -install.manifest */
	private Set<String> getProductLocations() {
		Set<String> locations = new LinkedHashSet<>();
		try {
			if (getProductsFile().exists())
				locations.addAll(Files.readAllLines(getProductsFile().toPath(), StandardCharsets.UTF_8));
		}
		catch (IOException e) {
			Installer.log(e);
		}
		String manifest = Installer.getDefault().getCommandLineOption("-install.manifest"); //$NON-NLS-1$
		if (manifest != null)
			locations.add(InstallUtils.resolvePath(manifest).toOSString());
		return locations;
	}

	private void recordLocation(IPath location, boolean add) throws CoreException {
		Set<String> locations = getProductLocations();
		if (add)
			locations.add(location.toOSString());
		else
			locations.remove(location.toOSString());
		try {
			Files.write(getProductsFile().toPath(), locations, StandardCharsets.UTF_8);
		}
		catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, Installer.ID, e.getMessage(), e));
		}
	}

	@Override
	public IInstalledProduct[] getInstalledProducts() {
		List<IInstalledProduct> products = new ArrayList<>();
		for (String location : getProductLocations()) {
			try {
				InstallManifest manifest = InstallManifest.loadManifest(new Path(location));
				if (manifest != null)
					products.addAll(Arrays.asList(manifest.getInstalledProducts()));
			}
			catch (CoreException e) {
				Installer.log(e);
			}
		}
		return products.toArray(new IInstalledProduct[0]);
	}

	@Override
	public IInstalledProduct getInstalledProduct(String id) {
		return Stream.of(getInstalledProducts()).filter(product -> product.getId().equals(id)).findFirst().orElse(null);
	}

	@Override
	public IInstalledProduct[] getInstalledProductsByRange(IProductRange[] ranges, boolean uniqueLocations) {
		return filter(product -> Stream.of(ranges).anyMatch(range -> range.getId().equals(product.getId())
				&& (range.getVersionRange() == null || range.getVersionRange().isIncluded(product.getVersion()))), uniqueLocations);
	}

	@Override
	public IInstalledProduct[] getInstalledProductsByCategory(String category, boolean uniqueLocations) {
		return filter(product -> category.equals(product.getCategory()), uniqueLocations);
	}

	private IInstalledProduct[] filter(Predicate<IInstalledProduct> test, boolean uniqueLocations) {
		Map<Object, IInstalledProduct> found = new LinkedHashMap<>();
		for (IInstalledProduct product : getInstalledProducts()) {
			if (test.test(product))
				found.putIfAbsent(uniqueLocations ? product.getInstallLocation() : product, product);
		}
		return found.values().toArray(new IInstalledProduct[0]);
	}

	@Override
	public IInstallProduct getExistingProduct(InstallManifest manifest) {
		IInstallDescription description = getInstallDescription();
		return manifest != null && description != null ? manifest.getProduct(description.getProductId()) : null;
	}

	// Modules and pages

	/** @return the modules declared with the extension point (those the description names, if it names any), else the general module */
	private synchronized IInstallModule[] getModules() {
		if (modules == null) {
			List<IInstallModule> found = new ArrayList<>();
			IInstallDescription description = getInstallDescription();
			List<String> ids = description != null && description.getModuleIds() != null ? Arrays.asList(description.getModuleIds()) : null;
			IExtensionRegistry registry = RegistryFactory.getRegistry();
			try {
				if (registry != null) {
					for (IConfigurationElement element : registry.getConfigurationElementsFor(MODULES_EXTENSION)) {
						if (ids == null || ids.contains(element.getAttribute("id"))) //$NON-NLS-1$
							found.add((IInstallModule) element.createExecutableExtension("class")); //$NON-NLS-1$
					}
				}
				else if (ids != null) {
					// outside OSGi the description names module classes
					for (String id : ids)
						found.add((IInstallModule) Class.forName(id).getDeclaredConstructor().newInstance());
				}
			}
			catch (CoreException | ReflectiveOperationException e) {
				Installer.log(e);
			}
			if (found.isEmpty())
				found.add(new GeneralInstallModule());
			for (IInstallModule module : found)
				module.init(description);
			modules = found.toArray(new IInstallModule[0]);
		}
		return modules;
	}

	@Override
	public IInstallWizardPage[] getWizardPages() {
		List<IInstallWizardPage> pages = new ArrayList<>();
		for (IInstallModule module : getModules())
			pages.addAll(Arrays.asList(module.getInstallPages(installMode)));
		return pages.toArray(new IInstallWizardPage[0]);
	}

	// Install

	@Override
	public void install(IProgressMonitor monitor) throws CoreException {
		IInstallDescription description = requireDescription();
		SubMonitor mon = SubMonitor.convert(monitor, NLS.bind(installMode.isInstall() ? InstallMessages.Installing
				: InstallMessages.Uninstalling, description.getProductName()), 100);
		try {
			IProvisioningAgent agent = RepositoryManager.getDefault().getAgent();
			if (installMode.isUninstall())
				uninstall(agent, mon);
			else
				install(agent, description, mon);
		}
		catch (OperationCanceledException e) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}

	private void install(IProvisioningAgent agent, IInstallDescription description, SubMonitor mon) throws CoreException {
		RepositoryManager repositoryManager = RepositoryManager.getDefault();
		repositoryManager.loadRepositories(mon.split(10));
		if (installMode.isMirror())
			installLocation = repositoryManager.getCacheLocation();
		else if (installLocation == null)
			setInstallLocation(description.getRootLocation(), null);
		InstallManifest manifest = InstallManifest.loadManifest(installLocation);
		if (manifest == null)
			manifest = new InstallManifest(installLocation);
		InstallProduct existing = manifest.getProduct(description.getProductId());
		String profileId = existing != null && existing.getProfileId() != null ? existing.getProfileId()
				: description.getProductId() + "_" + Integer.toHexString(installLocation.toOSString().hashCode()); //$NON-NLS-1$
		InstallProduct product = new InstallProduct(description.getProductId(), description.getProductName(),
				description.getProductVersionString(), installLocation, description.getInstallFolder(), profileId);
		repositoryManager.setInstallProduct(product);

		List<IInstallAction> actions = new ArrayList<>();
		for (IInstallModule module : getModules())
			actions.addAll(Arrays.asList(module.getInstallActions(agent, installData, installMode)));
		boolean existed = installLocation.toFile().exists();
		Set<String> before = listFiles(installLocation);
		if (!installMode.isMirror())
			installLocation.append(InstallManifest.UNINSTALL_FOLDER).toFile().mkdirs();
		List<String> actionIds;
		try {
			actionIds = runActions(actions, agent, product, mon.split(90));
		}
		catch (CoreException | RuntimeException e) {
			// take back what this run added
			if (existed)
				deleteFiles(installLocation, added(before));
			else
				InstallUtils.deleteTree(installLocation.toFile());
			if (existing == null)
				agent.getService(IProfileRegistry.class).removeProfile(profileId);
			throw e;
		}
		if (installMode.isMirror())
			return;
		List<String> files = added(before);
		manifest.addProduct(product, description.getProductCategory(), profileId, description.getInstallFolder(), actionIds, files);
		manifest.save();
		recordLocation(installLocation, true);
	}

	private void uninstall(IProvisioningAgent agent, SubMonitor mon) throws CoreException {
		if (targetProduct == null)
			Installer.fail(InstallMessages.Error_NoProduct);
		installLocation = targetProduct.getInstallLocation();
		InstallManifest manifest = InstallManifest.loadManifest(installLocation);
		InstallProduct product = manifest != null ? manifest.getProduct(targetProduct.getId()) : null;
		if (product == null)
			Installer.fail(InstallMessages.Error_NoProduct);
		RepositoryManager.getDefault().setInstallProduct(product);
		List<IInstallAction> actions = new ArrayList<>();
		for (String id : manifest.getActionIds(product.getId())) {
			IInstallAction action = createAction(id);
			if (action != null)
				actions.add(action);
			else
				Installer.log(IStatus.WARNING, NLS.bind(InstallMessages.Error_UnknownAction, id));
		}
		runActions(actions, agent, product, mon.split(90));
		deleteFiles(installLocation, manifest.getFiles(product.getId()));
		manifest.removeProduct(product.getId());
		manifest.save();
		if (manifest.getProductIds().length == 0) {
			String[] left = installLocation.toFile().list();
			if (left != null && left.length == 0)
				installLocation.toFile().delete();
			recordLocation(installLocation, false);
		}
	}

	/** @return the action declared with the id, or <code>null</code> */
	private static IInstallAction createAction(String id) throws CoreException {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry != null) {
			for (IConfigurationElement element : registry.getConfigurationElementsFor(ACTIONS_EXTENSION)) {
				if (id.equals(element.getAttribute("id"))) //$NON-NLS-1$
					return (IInstallAction) element.createExecutableExtension("class"); //$NON-NLS-1$
			}
		}
		return null;
	}

	/** Runs the actions supported here in phase order. @return the ids of the actions run */
	private List<String> runActions(List<IInstallAction> actions, IProvisioningAgent agent, IInstallProduct product, SubMonitor mon)
			throws CoreException {
		String os = Platform.getOS();
		String arch = Platform.getOSArch();
		List<IInstallAction> supported = new ArrayList<>();
		for (IInstallAction action : actions) {
			if (action.isSupported(os, arch))
				supported.add(action);
		}
		supported.sort(Comparator.comparing(IInstallAction::getInstallPhase));
		mon.setWorkRemaining(Math.max(1, supported.stream().mapToInt(action -> Math.max(0, action.getProgressWeight())).sum()));
		List<String> ids = new ArrayList<>();
		for (IInstallAction action : supported) {
			Log.getDefault().log(action.getInstallPhase() + " " + action.getId()); //$NON-NLS-1$
			action.run(agent, product, installMode, mon.split(Math.max(0, action.getProgressWeight())));
			ids.add(action.getId());
		}
		return ids;
	}

	// Files added by an install

	private static Set<String> listFiles(IPath location) {
		Set<String> files = new LinkedHashSet<>();
		if (location.toFile().isDirectory()) {
			try (Stream<java.nio.file.Path> paths = Files.walk(location.toFile().toPath())) {
				paths.filter(path -> !Files.isDirectory(path))
						.forEach(path -> files.add(location.toFile().toPath().relativize(path).toString().replace('\\', '/')));
			}
			catch (IOException e) {
				Installer.log(e);
			}
		}
		return files;
	}

	private List<String> added(Set<String> before) {
		List<String> files = new ArrayList<>(listFiles(installLocation));
		files.removeAll(before);
		return files;
	}

	/** Deletes the files and the folders they leave empty. */
	private static void deleteFiles(IPath location, List<String> files) {
		for (String file : files) {
			File target = location.append(file).toFile();
			target.delete();
			for (File folder = target.getParentFile(); folder != null && !folder.equals(location.toFile())
					&& folder.toPath().startsWith(location.toFile().toPath()); folder = folder.getParentFile()) {
				String[] left = folder.list();
				if (left == null || left.length > 0 || !folder.delete())
					break;
			}
		}
	}
}
