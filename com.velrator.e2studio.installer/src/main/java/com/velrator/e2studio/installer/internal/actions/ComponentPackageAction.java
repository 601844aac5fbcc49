package com.velrator.e2studio.installer.internal.actions;

import com.codesourcery.installer.IInstallAction;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstallProduct;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.LaunchItem;
import com.codesourcery.installer.actions.AbstractInstallAction;
import com.codesourcery.internal.installer.RepositoryManager;
import com.velrator.e2studio.installer.internal.E2InstallManager;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.RIDEInstallPlugin;
import com.velrator.e2studio.installer.internal.packages.DriverComponentPackage;
import com.velrator.e2studio.installer.internal.packages.ExternalInstallerCache;
import com.velrator.e2studio.installer.internal.packages.ExtractablePackage;
import com.velrator.e2studio.installer.internal.packages.InstallableComponentPackage;
import com.velrator.e2studio.installer.internal.packages.P2ComponentPackage;
import com.velrator.e2studio.installer.packages.IComponentPackage;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.internal.p2.operations.Messages;
import org.eclipse.equinox.internal.provisional.p2.director.IDirector;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IVersionedId;
import org.eclipse.equinox.p2.metadata.VersionedId;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.planner.IProfileChangeRequest;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.IQueryable;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.osgi.util.NLS;

/**
 * The install action for installing the selected component packages
 *
 */
public class ComponentPackageAction extends AbstractInstallAction {

	/**
	 * The weight given to fetching download packages
	 */
	public static final int FETCH_WEIGHT = 7500 ;

	/**
	 * The weight given to installing packages
	 */
	public static final int PACKAGE_WEIGHT = 7500 ;

	/**
	 * The weight given to a package in total
	 */
	public static final int PACKAGE_TOTAL_WEIGHT = FETCH_WEIGHT + PACKAGE_WEIGHT ;

	/**
	 * The ID of the install action 
	 */
	public static final String ID = "com.velrator.e2studio.installer.ComponentPackageAction" ;
	
	/**
	 * The component packages to install
	 */
	private IComponentPackage[] packages = E2InstallManager.getInstance().getPackageCatalogManager().getInstallPackages() ;

	/**
	 * The base installation folder
	 */
	private IPath fInstallLocation = Installer.getDefault().getInstallManager().getInstallLocation();

	/**
	 * External install helper
	 */
	private ExternalInstallRunner fExternalInstallRunner ;
	
	private DriverInstallRunner fDriverInstallRunner;
	
	private PackageExtractRunner fPackageExtractRunner ;

	/**
	 * Tool install manager
	 */
	private ToolchainInstallManager fTcInstallManager ;
	
	/**
	 * P2 services
	 */
	private IDirector  director;
	private IPlanner   planner;

	private ExternalInstallerCache fCache;

	
	public ComponentPackageAction()
	{
		super(ID) ;

		// The same ToolchainInstallManager is shared by the external and extract runners and is
		// saved once after all packages.
		fTcInstallManager = new ToolchainInstallManager(fInstallLocation) ;
		fExternalInstallRunner = new ExternalInstallRunner(fInstallLocation, fTcInstallManager) ;
		fDriverInstallRunner = new DriverInstallRunner(fInstallLocation);
		fPackageExtractRunner = new PackageExtractRunner(fInstallLocation, fTcInstallManager) ;
		fCache = new ExternalInstallerCache();
	}
	
	/**
	 * Services are looked up from the agent passed to run. Either one may be null if the agent
	 * does not provide it.
	 */
	private void initServices(IProvisioningAgent agent)
	{
        director = (IDirector) agent.getService(IDirector.SERVICE_NAME);
        planner = (IPlanner) agent.getService(IPlanner.SERVICE_NAME);
	}
	
	/**
	 * Each package counts 7500 for fetching and 7500 for installing. For example, 4 packages give
	 * 60000.
	 */
	@Override
	public int getProgressWeight() {
		return packages.length * (FETCH_WEIGHT + PACKAGE_WEIGHT);
	}
	
	@Override
	public IInstallAction.InstallPhase getInstallPhase() {
		return IInstallAction.InstallPhase.POST_COMMIT;
	}
	
	@Override
	public void run(IProvisioningAgent agent, IInstallProduct product,
			IInstallMode mode, IProgressMonitor monitor) throws CoreException {
		// convert accepts a null monitor.
		SubMonitor mon = SubMonitor.convert(monitor);
		
		initServices(agent);
		
		// Only install mode does any work. Other modes just complete the monitor.
		if (mode.isInstall()) {
			mon.beginTask("Installing packages", getProgressWeight());
			for (IComponentPackage component : packages) {
				// Every package gets a fixed 15000 slice, whatever its type.
				handlePackageInstall(agent, component, mon.newChild(PACKAGE_TOTAL_WEIGHT));
			}
		    
			// Saved after the loop even if some packages failed. Failures are recorded as warnings
			// and never stop the loop.
			fTcInstallManager.save();

			// Must run after every extract has finished. Launch items from extracted packages are
			// appended to the existing ones.
			ArrayList<LaunchItem> launchItems = new ArrayList<LaunchItem>(Arrays.asList(Installer.getDefault().getInstallManager().getInstallDescription().getLaunchItems()));
		    launchItems.addAll(fPackageExtractRunner.getLaunchItems()) ;
		    Installer.getDefault().getInstallManager().getInstallDescription().setLaunchItems(launchItems.toArray(new LaunchItem[0]));
		}
		
		mon.done();
	}

	private void handlePackageInstall(IProvisioningAgent agent, IComponentPackage componentPackage, SubMonitor monitor) {

		// The first matching type wins. An unknown type still uses up its whole slice, so the
		// overall progress adds up.
		if (componentPackage instanceof InstallableComponentPackage)
			doPackageInstall((InstallableComponentPackage)componentPackage, monitor);
		else if (componentPackage instanceof DriverComponentPackage)
			doDriverInstall((DriverComponentPackage)componentPackage, monitor);
		else if (componentPackage instanceof ExtractablePackage)
			doPackageExtract((ExtractablePackage)componentPackage, monitor);
		else if (componentPackage instanceof P2ComponentPackage)
			doP2ComponentInstall(agent, (P2ComponentPackage)componentPackage, monitor);
		else
		{
			monitor.worked(PACKAGE_TOTAL_WEIGHT);
			monitor.done();
		}
	}

	private IStatus doPackageDownload(IComponentPackage componentPackage, SubMonitor monitor)
	{
		return fCache.loadIntoCache(componentPackage, monitor.newChild(FETCH_WEIGHT));
	}
	
	/**
	 * Without download info, the fetch share is used up directly so the totals still match. A
	 * cancel leaves the download status in place, so cancelling alone records no failure.
	 */
	private void doPackageInstall(InstallableComponentPackage componentPackage, SubMonitor monitor) {
		try {
			monitor.subTask(NLS.bind("Installing {0}...", componentPackage.getDisplayName()));

			IStatus installStatus = Status.OK_STATUS;
			if (componentPackage.getDownloadInfo() != null) {
				installStatus = doPackageDownload(componentPackage, monitor.newChild(FETCH_WEIGHT));
			} else {
				monitor.worked(FETCH_WEIGHT);
			}
			if (installStatus.isOK() && !monitor.isCanceled()) {
				installStatus = fExternalInstallRunner.runExternalInstaller(
						componentPackage.getDisplayName(), componentPackage,
						false);
			}
			if (!installStatus.isOK()) {
				recordFailure(NLS.bind(
						E2InstallMessages.AdditionalSoftwareInstallAction_FailedInstall, componentPackage.getDisplayName()));
			}
		} catch (Exception ex) {
			RIDEInstallPlugin.logException(
					MessageFormat.format("Error intalling {0}",
							componentPackage.getDisplayName()), ex);
			recordFailure(
					NLS.bind(
							E2InstallMessages.AdditionalSoftwareInstallAction_FailedInstall, componentPackage.getDisplayName()));
		}

		monitor.worked(PACKAGE_WEIGHT);
		monitor.done();
	}


	private void doDriverInstall(DriverComponentPackage componentPackage, SubMonitor monitor) {
		// Driver packages that have download info are skipped, and their whole slice is used up.
		if (componentPackage.getDownloadInfo() != null) {
			monitor.worked(PACKAGE_TOTAL_WEIGHT);
			monitor.done();
			return;
		}

		try {
			monitor.subTask(NLS.bind("Installing {0}...", componentPackage.getDisplayName()));

			IStatus installStatus = fDriverInstallRunner.runDriverInstaller(
					componentPackage.getDisplayName(), componentPackage,
					false, monitor.newChild(PACKAGE_TOTAL_WEIGHT));
			
			// No failure is recorded for a driver install that was cancelled.
			if (!installStatus.isOK() && !monitor.isCanceled()) {
				recordFailure(NLS.bind(
						E2InstallMessages.AdditionalSoftwareInstallAction_FailedInstall,
						componentPackage.getDisplayName()));
			}
		} catch (Exception ex) {
			RIDEInstallPlugin.logException(
					MessageFormat.format("Error intalling {0}",
							componentPackage.getDisplayName()), ex);
			recordFailure(NLS.bind(
					E2InstallMessages.AdditionalSoftwareInstallAction_FailedInstall,
					componentPackage.getDisplayName()));
		}

		monitor.done();
	}

	private void doPackageExtract(ExtractablePackage componentPackage, SubMonitor monitor) {
		try {
			monitor.subTask(NLS.bind("Installing {0}...", componentPackage.getDisplayName()));
			
			IStatus installStatus = Status.OK_STATUS;
			if (componentPackage.getDownloadInfo() != null) {
				installStatus = doPackageDownload(componentPackage, monitor.newChild(FETCH_WEIGHT));
			} else {
				monitor.worked(FETCH_WEIGHT);
			}
			// Extraction runs only if the download succeeded and nothing was cancelled.
			if (installStatus.isOK() && !monitor.isCanceled()) {			
				installStatus = fPackageExtractRunner.runPackageExtract(componentPackage.getDisplayName(),
						componentPackage, false, monitor.newChild(PACKAGE_WEIGHT));			
			}
			if (!installStatus.isOK()) {
				recordFailure(NLS.bind(E2InstallMessages.AdditionalSoftwareInstallAction_FailedInstall,componentPackage.getDisplayName()));
			}			
		} catch (Exception ex) {
			RIDEInstallPlugin.logException(
					MessageFormat.format("Error intalling {0}",
							componentPackage.getDisplayName()), ex);
			recordFailure(NLS.bind(
					E2InstallMessages.AdditionalSoftwareInstallAction_FailedInstall,
					componentPackage.getDisplayName()));
		}

		monitor.done();
		
	}
	private void doP2ComponentInstall(IProvisioningAgent agent, P2ComponentPackage componentPackage,
			SubMonitor monitor) {

		// P2 packages that have download info are skipped the same way.
		if (componentPackage.getDownloadInfo() != null) {
			monitor.worked(PACKAGE_TOTAL_WEIGHT);
			monitor.done();
			return;
		}
		
		monitor.subTask(NLS.bind("Installing {0}...", componentPackage.getDisplayName()));

		List<IVersionedId> toInstall = new ArrayList<IVersionedId>();
		
		for (String iu : componentPackage.getIus()) {
			toInstall.add(VersionedId.parse(iu));
		}

		final List<URI> repos = new ArrayList<URI>();
		
		String packageFile = componentPackage.getPackageFile();
		// A non-blank package file is tried as a repository ahead of the known artifact
		// repositories. The same list serves for both metadata and artifacts.
		if (packageFile != null && !packageFile.isBlank())
			repos.add(URI.create(componentPackage.getPackageFile()));
		repos.addAll(Arrays.asList(RepositoryManager.getDefault()
				.getArtifactRepositoryLocations()));
		
		IStatus installStatus = Status.OK_STATUS;

		try {
			IProfile profile = RepositoryManager.getDefault().getInstallProfile();
			ProvisioningContext context = createProvisioningContext(repos, agent);
			
			// Planning gets 10 ticks of this package's monitor and provisioning gets 90.
			IuActionInstallProgressMonitorWrapper crMonitor = new IuActionInstallProgressMonitorWrapper(MessageFormat.format(
					"Preparing to install {0}: '{0}'...", componentPackage.getDisplayName()),
					monitor.newChild(10, SubMonitor.SUPPRESS_NONE));
			IProfileChangeRequest request = createChangeRequest(agent,
					profile, context, toInstall, crMonitor);
			IuActionInstallProgressMonitorWrapper provisioningMonitor = new IuActionInstallProgressMonitorWrapper(MessageFormat.format
					("Installing {0}: '{0}'...", componentPackage.getDisplayName()), monitor.newChild(90, SubMonitor.SUPPRESS_NONE));
			installStatus = director.provision(request, context, provisioningMonitor);
			
			// The p2 status is kept as a child of the warning so its details are not lost.
			if (!installStatus.isOK()) {
				recordFailure(NLS.bind(
						E2InstallMessages.AdditionalSoftwareInstallAction_FailedInstall, componentPackage.getDisplayName()), installStatus);
			}
		} catch (Exception ex) {
			RIDEInstallPlugin.logException(MessageFormat.format("Error intalling {0}", componentPackage.getDisplayName()), ex);
			recordFailure(NLS.bind(
					E2InstallMessages.AdditionalSoftwareInstallAction_FailedInstall, componentPackage.getDisplayName()));
		}

		monitor.worked(PACKAGE_TOTAL_WEIGHT);
		monitor.done();
		
	}

	/**
	 * Gathers a list of IUs from the execution context.
	 * 
	 * @param searchContext
	 * @param ius
	 * @param checkIUs
	 * @param monitor
	 * @return list of IUs
	 * @throws ProvisionException
	 */
	private Collection<IInstallableUnit> gatherIUs(IQueryable<IInstallableUnit> searchContext,
			Collection<? extends IVersionedId> ius, boolean checkIUs, IProgressMonitor monitor) throws ProvisionException
	{
		// With checkIUs false, entries that are already IUs pass straight through without a query.
		// Every other id and version must match at least one unit, or a ProvisionException ends
		// the request.
		Collection<IInstallableUnit> gatheredIUs = new ArrayList<IInstallableUnit>(ius.size());
		for (IVersionedId versionedId : ius)
		{
			if (checkIUs == false && versionedId instanceof IInstallableUnit)
			{
				gatheredIUs.add((IInstallableUnit) versionedId);
				continue;
			}

			IQuery<IInstallableUnit> installableUnits = QueryUtil.createIUQuery(versionedId.getId(),
					versionedId.getVersion());
			IQueryResult<IInstallableUnit> matches = searchContext.query(installableUnits, monitor);
			if (matches.isEmpty())
			{
				throw new ProvisionException(new Status(IStatus.ERROR, RIDEInstallPlugin.PLUGIN_ID, NLS.bind(Messages.OperationFactory_noIUFound, versionedId)));
			}
			Iterator<IInstallableUnit> iuIt = matches.iterator();
			// Only the first match is taken, even when the query returns several.
			gatheredIUs.add(iuIt.next());
		}
		return gatheredIUs;
	}

	private ProvisioningContext createProvisioningContext(Collection<URI> repos,
			IProvisioningAgent agent)
	{
		ProvisioningContext ctx = new ProvisioningContext(agent);
		// A null list leaves the context with the agent's default repositories.
		if (repos != null)
		{
			ctx.setMetadataRepositories(repos.toArray(new URI[repos.size()]));
			ctx.setArtifactRepositories(repos.toArray(new URI[repos.size()]));
		}
		return ctx;
	}

	private IProfileChangeRequest createChangeRequest(IProvisioningAgent agent, IProfile profile,
			ProvisioningContext context, Collection<? extends IVersionedId> toInstall, IProgressMonitor monitor)
			throws ProvisionException
	{
		// All units go into one request, so a single missing unit fails the whole package before
		// provisioning starts.
		IProfileChangeRequest request = planner.createChangeRequest(profile);
		Collection<IInstallableUnit> ius = gatherIUs(context.getMetadata(monitor),
				toInstall, false, monitor);
		request.addAll(ius);

		monitor.done();
		return request;
	}

	/**
	 * Failures are recorded as warnings, not errors, so the rest of the install carries on.
	 */
	private void recordFailure(String message)
	{
		E2InstallManager.getInstance().addInstallWarning(new Status(IStatus.WARNING, RIDEInstallPlugin.PLUGIN_ID, message));
	}
	
	private void recordFailure(String message, IStatus status)
	{
		E2InstallManager.getInstance().addInstallWarning(new MultiStatus(RIDEInstallPlugin.PLUGIN_ID, IStatus.WARNING, new IStatus[] { status }, message, null));
	}
}
