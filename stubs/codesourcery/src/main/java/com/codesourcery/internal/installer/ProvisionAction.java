// Stand-in for the CodeSourcery installer framework (its p2 install action), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.internal.installer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.engine.query.UserVisibleRootQuery;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.planner.IProfileChangeRequest;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactDescriptor;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.spi.ArtifactDescriptor;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;

import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstallProduct;
import com.codesourcery.installer.actions.AbstractInstallAction;

/**
 * Installs the units to install into the product's p2 profile with the planner and the engine (and removes the
 * installed roots whose components were deselected); uninstall removes the profile's roots and the profile; in mirror mode the units and their artifacts are copied to the mirror folder.
 */
public class ProvisionAction extends AbstractInstallAction {
	public static final String ID = "com.codesourcery.installer.provisionAction"; //$NON-NLS-1$

	public ProvisionAction() {
		super(ID);
	}

	@Override
	public int getProgressWeight() {
		return 100;
	}

	@Override
	public void run(IProvisioningAgent agent, IInstallProduct product, IInstallMode mode, IProgressMonitor monitor) throws CoreException {
		SubMonitor mon = SubMonitor.convert(monitor, 100);
		RepositoryManager repositoryManager = RepositoryManager.getDefault();
		IPlanner planner = agent.getService(IPlanner.class);
		IProfileRegistry registry = agent.getService(IProfileRegistry.class);
		if (mode.isUninstall()) {
			IProfile profile = registry.getProfile(((InstallProduct) product).getProfileId());
			if (profile != null) {
				IProfileChangeRequest request = planner.createChangeRequest(profile);
				request.removeAll(profile.query(new UserVisibleRootQuery(), null).toUnmodifiableSet());
				perform(agent, plan(planner, request, agent, mon.split(30)), mon.split(70));
				registry.removeProfile(profile.getProfileId());
			}
			return;
		}
		List<IInstallableUnit> units = repositoryManager.getInstallUnits();
		IProfile profile = repositoryManager.getInstallProfile();
		List<IInstallableUnit> removed = repositoryManager.getRemoveUnits(profile);
		if (units.isEmpty() && removed.isEmpty())
			return;
		IProfileChangeRequest request = planner.createChangeRequest(profile);
		request.addAll(units);
		request.removeAll(removed);
		for (IInstallableUnit unit : units)
			request.setInstallableUnitProfileProperty(unit, IProfile.PROP_PROFILE_ROOT_IU, Boolean.TRUE.toString());
		IProvisioningPlan plan = plan(planner, request, agent, mon.split(30));
		if (mode.isMirror()) {
			mirror(agent, plan.getAdditions().query(QueryUtil.createIUAnyQuery(), null).toUnmodifiableSet(), product, mon.split(70));
			registry.removeProfile(profile.getProfileId());
		}
		else {
			perform(agent, plan, mon.split(70));
		}
	}

	private static IProvisioningPlan plan(IPlanner planner, IProfileChangeRequest request, IProvisioningAgent agent, IProgressMonitor monitor)
			throws CoreException {
		ProvisioningContext context = new ProvisioningContext(agent);
		context.setMetadataRepositories(RepositoryManager.getDefault().getMetadataRepositoryLocations());
		context.setArtifactRepositories(RepositoryManager.getDefault().getArtifactRepositoryLocations());
		IProvisioningPlan plan = planner.getProvisioningPlan(request, context, monitor);
		check(plan.getStatus());
		return plan;
	}

	private static void perform(IProvisioningAgent agent, IProvisioningPlan plan, IProgressMonitor monitor) throws CoreException {
		check(agent.getService(IEngine.class).perform(plan, PhaseSetFactory.createDefaultPhaseSet(), monitor));
	}

	private static void check(IStatus status) throws CoreException {
		if (status.getSeverity() == IStatus.CANCEL || status.getSeverity() == IStatus.ERROR)
			throw new CoreException(status);
	}

	/** Copies the units and their artifacts into p2 repositories in the mirror folder. */
	private static void mirror(IProvisioningAgent agent, Set<IInstallableUnit> units, IInstallProduct product, IProgressMonitor monitor)
			throws CoreException {
		URI target = RepositoryManager.getDefault().getCacheLocation().toFile().toURI();
		IMetadataRepositoryManager metadataManager = agent.getService(IMetadataRepositoryManager.class);
		IArtifactRepositoryManager artifactManager = agent.getService(IArtifactRepositoryManager.class);
		IMetadataRepository metadata;
		IArtifactRepository artifacts;
		try {
			metadata = metadataManager.createRepository(target, product.getName(), IMetadataRepositoryManager.TYPE_SIMPLE_REPOSITORY, null);
			artifacts = artifactManager.createRepository(target, product.getName(), IArtifactRepositoryManager.TYPE_SIMPLE_REPOSITORY, null);
		}
		catch (ProvisionException e) {
			metadata = metadataManager.loadRepository(target, null);
			artifacts = artifactManager.loadRepository(target, IRepositoryManager.REPOSITORY_HINT_MODIFIABLE, null);
		}
		metadata.addInstallableUnits(units);
		SubMonitor mon = SubMonitor.convert(monitor, units.size());
		for (IInstallableUnit unit : units) {
			SubMonitor unitMonitor = mon.split(1);
			for (IArtifactKey key : unit.getArtifacts())
				copyArtifact(artifactManager, key, artifacts, unitMonitor);
		}
	}

	private static void copyArtifact(IArtifactRepositoryManager manager, IArtifactKey key, IArtifactRepository target, IProgressMonitor monitor)
			throws CoreException {
		for (URI location : RepositoryManager.getDefault().getArtifactRepositoryLocations()) {
			IArtifactRepository source = manager.loadRepository(location, null);
			if (!source.contains(key))
				continue;
			for (IArtifactDescriptor descriptor : source.getArtifactDescriptors(key)) {
				if (target.contains(descriptor))
					continue;
				try (OutputStream out = target.getOutputStream(new ArtifactDescriptor(descriptor))) {
					check(source.getRawArtifact(descriptor, out, monitor));
				}
				catch (IOException e) {
					throw new ProvisionException(e.getMessage(), e);
				}
			}
			return;
		}
	}
}
