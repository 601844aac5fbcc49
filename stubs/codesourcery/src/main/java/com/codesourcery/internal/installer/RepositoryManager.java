// Stand-in for the CodeSourcery installer framework (com.codesourcery.internal.installer.RepositoryManager), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.query.UserVisibleRootQuery;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.IVersionedId;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

import com.codesourcery.installer.IInstallComponent;
import com.codesourcery.installer.IInstallDescription;
import com.codesourcery.installer.IRepositoryLocation;
import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.IInstallRepositoryListener.RepositoryStatus;

/**
 * The p2 side of the installer: the provisioning agent (in the data folder), the install repositories of the
 * description, the install components made from their units, and the p2 profile of the product being installed.
 */
public final class RepositoryManager {
	private static final RepositoryManager INSTANCE = new RepositoryManager();

	private final List<IInstallRepositoryListener> listeners = new CopyOnWriteArrayList<>();
	private final Object loadLock = new Object();
	private final Map<String, InstallComponent> components = new HashMap<>();
	private IProvisioningAgent agent;
	private List<IMetadataRepository> repositories;
	private IPath cacheLocation;
	private InstallProduct installProduct;
	private Set<String> installedRoots = Set.of();

	private RepositoryManager() {
	}

	public static RepositoryManager getDefault() {
		return INSTANCE;
	}

	/** @return the provisioning agent, made on first use in the data folder */
	public synchronized IProvisioningAgent getAgent() throws CoreException {
		if (agent == null) {
			Bundle bundle = FrameworkUtil.getBundle(RepositoryManager.class);
			BundleContext context = bundle != null ? bundle.getBundleContext() : null;
			ServiceReference<IProvisioningAgentProvider> reference = context != null
					? context.getServiceReference(IProvisioningAgentProvider.class) : null;
			if (reference == null)
				throw new CoreException(new Status(IStatus.ERROR, Installer.ID, "p2 is not available")); //$NON-NLS-1$
			agent = context.getService(reference).createAgent(Installer.getDefault().getDataFolder().append("p2").toFile().toURI()); //$NON-NLS-1$
		}
		return agent;
	}

	/** @return the folder the install repositories are copied to (mirror), or <code>null</code> */
	public IPath getCacheLocation() {
		return cacheLocation;
	}

	public void setCacheLocation(IPath cacheLocation) {
		this.cacheLocation = cacheLocation;
	}

	public void addRepositoryListener(IInstallRepositoryListener listener) {
		listeners.add(listener);
	}

	public synchronized boolean isLoaded() {
		return repositories != null;
	}

	/**
	 * Loads the metadata of the description's repositories once (again after a failure); listeners are told when it
	 * starts and ends (outside the lock of the components, so that they may ask for components).
	 */
	public void loadRepositories(IProgressMonitor monitor) throws CoreException {
		synchronized (loadLock) {
			if (isLoaded())
				return;
			fire(listener -> listener.repositoryStatus(RepositoryStatus.loadingStarted));
			List<IMetadataRepository> loaded = new ArrayList<>();
			try {
				IInstallDescription description = Installer.getDefault().getInstallManager().getInstallDescription();
				List<IRepositoryLocation> locations = description != null ? description.getRepositoryLocations() : List.of();
				if (!locations.isEmpty()) {
					IMetadataRepositoryManager metadataManager = getAgent().getService(IMetadataRepositoryManager.class);
					IArtifactRepositoryManager artifactManager = getAgent().getService(IArtifactRepositoryManager.class);
					SubMonitor mon = SubMonitor.convert(monitor, InstallMessages.ComponentsPage_LoadingInstallInformation, locations.size());
					for (IRepositoryLocation location : locations) {
						for (URI uri : location.getArtifactLocations())
							artifactManager.addRepository(uri);
						for (URI uri : location.getMetadataLocations()) {
							try {
								loaded.add(metadataManager.loadRepository(uri, mon.split(1)));
							}
							catch (ProvisionException e) {
								fire(listener -> listener.repositoryError(uri, e.getMessage()));
								throw new CoreException(new Status(IStatus.ERROR, Installer.ID,
										NLS.bind(InstallMessages.Error_RepositoryLoad, uri, e.getMessage()), e));
							}
						}
					}
				}
				synchronized (this) {
					repositories = loaded;
				}
			}
			finally {
				fire(listener -> listener.repositoryStatus(RepositoryStatus.loadingCompleted));
				fire(IInstallRepositoryListener::installComponentsChanged);
			}
		}
	}

	/** Tells the listeners; a failing listener is logged. */
	private void fire(Consumer<IInstallRepositoryListener> event) {
		for (IInstallRepositoryListener listener : listeners) {
			try {
				event.accept(listener);
			}
			catch (RuntimeException e) {
				Installer.log(e);
			}
		}
	}

	private IQueryable<IInstallableUnit> getUnits() {
		return QueryUtil.compoundQueryable(repositories != null ? repositories : List.of());
	}

	/** @return the newest unit with the id (and version, if given) in the install repositories, or <code>null</code> */
	public synchronized IInstallableUnit findUnit(String id, Version version) {
		Set<IInstallableUnit> found = getUnits().query(QueryUtil.createLatestQuery(QueryUtil.createIUQuery(id,
				version == null || Version.emptyVersion.equals(version) ? null : version)), null).toUnmodifiableSet();
		return found.isEmpty() ? null : found.iterator().next();
	}

	/** @return the install component of a unit of the install repositories, or <code>null</code> if there is none (or they are not loaded) */
	public synchronized IInstallComponent getInstallComponent(String id) {
		InstallComponent component = components.get(id);
		if (component == null) {
			IInstallableUnit unit = findUnit(id, null);
			if (unit == null)
				return null;
			boolean required = contains(Installer.getDefault().getInstallManager().getInstallDescription().getRequiredRoots(), id);
			component = new InstallComponent(unit, !required, required || isSelectedAtFirst(id));
			components.put(id, component);
		}
		return component;
	}

	/** @return <code>true</code> for a default optional root or a root of the installed product */
	private boolean isSelectedAtFirst(String id) {
		return contains(Installer.getDefault().getInstallManager().getInstallDescription().getDefaultOptionalRoots(), id)
				|| installedRoots.contains(id);
	}

	private static boolean contains(IVersionedId[] ids, String id) {
		return ids != null && Arrays.stream(ids).anyMatch(versionedId -> versionedId.getId().equals(id));
	}

	/** @return the components of the description's required and optional roots that are in the install repositories */
	public IInstallComponent[] getRootComponents() {
		IInstallDescription description = Installer.getDefault().getInstallManager().getInstallDescription();
		Set<String> ids = new LinkedHashSet<>();
		for (IVersionedId[] roots : new IVersionedId[][] { description.getRequiredRoots(), description.getDefaultOptionalRoots(),
				description.getOptionalRoots() }) {
			for (IVersionedId root : roots != null ? roots : new IVersionedId[0])
				ids.add(root.getId());
		}
		List<IInstallComponent> roots = new ArrayList<>();
		for (String id : ids) {
			IInstallComponent component = getInstallComponent(id);
			if (component != null)
				roots.add(component);
		}
		return roots.toArray(new IInstallComponent[0]);
	}

	/** @return components of the groups the unit requires */
	synchronized List<IInstallComponent> getMemberComponents(IInstallableUnit unit, boolean optional) {
		List<IInstallComponent> members = new ArrayList<>();
		if (!QueryUtil.isGroup(unit))
			return members;
		for (IInstallableUnit group : getUnits().query(QueryUtil.createLatestQuery(QueryUtil.createIUGroupQuery()), null)) {
			for (IRequirement requirement : unit.getRequirements()) {
				if (group != unit && requirement.isMatch(group)) {
					IInstallComponent member = getInstallComponent(group.getId());
					if (member != null)
						members.add(member);
					break;
				}
			}
		}
		return members;
	}

	/**
	 * @return the units to install: the description's required roots (each must be found), the default optional roots
	 * and every component selected for install
	 */
	public synchronized List<IInstallableUnit> getInstallUnits() throws CoreException {
		IInstallDescription description = Installer.getDefault().getInstallManager().getInstallDescription();
		Set<IInstallableUnit> units = new LinkedHashSet<>();
		for (IVersionedId root : description.getRequiredRoots()) {
			IInstallableUnit unit = findUnit(root.getId(), root.getVersion());
			if (unit == null)
				Installer.fail(NLS.bind(InstallMessages.Error_IuNotFound, root));
			units.add(unit);
		}
		for (IVersionedId root : description.getDefaultOptionalRoots())
			getInstallComponent(root.getId());
		for (InstallComponent component : components.values()) {
			if (component.getInstall())
				units.add(component.getInstallUnit());
		}
		return new ArrayList<>(units);
	}

	public URI[] getMetadataRepositoryLocations() {
		return getLocations(true);
	}

	public URI[] getArtifactRepositoryLocations() {
		return getLocations(false);
	}

	private URI[] getLocations(boolean metadata) {
		IInstallDescription description = Installer.getDefault().getInstallManager().getInstallDescription();
		List<URI> uris = new ArrayList<>();
		for (IRepositoryLocation location : description != null ? description.getRepositoryLocations() : List.<IRepositoryLocation> of())
			uris.addAll(Arrays.asList(metadata ? location.getMetadataLocations() : location.getArtifactLocations()));
		return uris.toArray(new URI[0]);
	}

	/**
	 * Takes the roots of an installed product's profile as installed: their components start selected, and
	 * deselecting one removes it (a product being modified), or none (<code>null</code>).
	 */
	public synchronized void setInstalledProfile(String profileId) {
		installedRoots = new LinkedHashSet<>();
		try {
			IProfile profile = profileId != null ? getAgent().getService(IProfileRegistry.class).getProfile(profileId) : null;
			if (profile != null) {
				for (IInstallableUnit unit : profile.query(new UserVisibleRootQuery(), null))
					installedRoots.add(unit.getId());
			}
		}
		catch (CoreException e) {
			Installer.log(e);
		}
		for (InstallComponent component : components.values())
			component.setInstall(isSelectedAtFirst(component.getId()));
	}

	/** @return the installed roots of the profile whose components have been deselected */
	public synchronized List<IInstallableUnit> getRemoveUnits(IProfile profile) {
		List<IInstallableUnit> units = new ArrayList<>();
		for (IInstallableUnit unit : profile.query(new UserVisibleRootQuery(), null)) {
			InstallComponent component = components.get(unit.getId());
			if (component != null && !component.getInstall())
				units.add(unit);
		}
		return units;
	}

	/** Sets the product whose profile {@link #getInstallProfile()} returns. */
	public void setInstallProduct(InstallProduct product) {
		this.installProduct = product;
	}

	/** @return the p2 profile of the product being installed, made if it does not exist yet */
	public IProfile getInstallProfile() throws ProvisionException {
		if (installProduct == null)
			return null;
		IProfileRegistry registry;
		try {
			registry = getAgent().getService(IProfileRegistry.class);
		}
		catch (CoreException e) {
			throw new ProvisionException(e.getStatus());
		}
		IProfile profile = registry.getProfile(installProduct.getProfileId());
		if (profile == null) {
			String folder = installProduct.getInstallLocation().toOSString();
			Map<String, String> properties = new HashMap<>();
			properties.put(IProfile.PROP_NAME, installProduct.getName());
			properties.put(IProfile.PROP_INSTALL_FOLDER, folder);
			properties.put(IProfile.PROP_CACHE, folder);
			properties.put(IProfile.PROP_INSTALL_FEATURES, Boolean.TRUE.toString());
			properties.put(IProfile.PROP_ENVIRONMENTS, "osgi.os=" + Platform.getOS() + ",osgi.ws=" + Platform.getWS() //$NON-NLS-1$ //$NON-NLS-2$
					+ ",osgi.arch=" + Platform.getOSArch()); //$NON-NLS-1$
			profile = registry.addProfile(installProduct.getProfileId(), properties);
		}
		return profile;
	}

	void fireComponentChanged(IInstallComponent component) {
		fire(listener -> listener.installComponentChanged(component));
	}
}
