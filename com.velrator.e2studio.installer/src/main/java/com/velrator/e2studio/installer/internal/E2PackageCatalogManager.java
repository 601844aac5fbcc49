/*
 * Holds one CatalogData per configured software package catalog, keyed by catalog ID in
 * configuration order, and loads them on a background Eclipse Job. doLoad schedules a
 * CatalogLoadJob unless one is marked as loading. doSyncLoad cancels any running job, schedules
 * one that also retries failed catalogs, and waits for it. The job calls doLoadCatalogs, which
 * runs each CatalogData.doLoadCatalog, and then tells the listeners whether any catalog newly
 * loaded. computeInstallPlan and getInstallPackages then walk every package flagged for install
 * across all catalogs.
 */
package com.velrator.e2studio.installer.internal;

import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.IInstallPlan;
import com.codesourcery.internal.installer.InstallPlan;
import com.google.gson.Gson;
import com.velrator.e2studio.installer.internal.config.E2PackageCatalogConfig;
import com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig;
import com.velrator.e2studio.installer.internal.packages.ComponentPackageCatalog;
import com.velrator.e2studio.installer.packages.IComponentPackage;
import com.velrator.e2studio.installer.packages.IComponentPackageCatalog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.internal.p2.transport.ecf.RepositoryTransport;

public class E2PackageCatalogManager
{  
    /**
     * Pairs a catalog configuration with its parsed catalog and a failure flag. A null catalog
     * means no load has been attempted yet.
     */
    public static final class CatalogData
    {        
        private E2PackageCatalogConfig fConfig;
        private ComponentPackageCatalog fCatalog;
        private boolean                fFailed;
        
        public CatalogData(E2PackageCatalogConfig config)
        {
            fConfig = config;
            fCatalog = null;
            // Starts out marked as failed, with no catalog.
            fFailed = true;
        }
        
        /**
         * Loads the package catalog.
         * 
         * @return true if the catalog was loaded successfully by this call
         */
        protected synchronized boolean doLoadCatalog() throws URISyntaxException
        {
            // If a catalog has already been loaded...
            if (fCatalog != null && !fFailed)
                return false;
            
            // A config missing its URI or ID skips the download and falls through to the empty
            // fallback catalog.
            if (fConfig.getUri() != null && fConfig.getId() != null)
            {
                // A null result from resolving the URI also leads to the fallback.
                URI packagesFile = InstallerUtils.resolveFile(fConfig.getUri());
                if (packagesFile != null)
                {
                    // The stream comes from p2's RepositoryTransport and is decoded as UTF-8.
                    // Try-with-resources closes both the stream and the reader, including on
                    // failure.
                    try (InputStream in = new RepositoryTransport().stream(packagesFile, new NullProgressMonitor()); 
                         Reader reader = new InputStreamReader(in, "UTF-8")) //$NON-NLS-1$ 
                    {          
                        Gson gson = new Gson();
                        // The JSON is mapped onto ComponentPackageCatalog. The display name comes
                        // from the config, not from the file.
                        fCatalog = gson.fromJson(reader, ComponentPackageCatalog.class);
                        fCatalog.setName(fConfig.getDisplayName());                        
                        // Cleared before filtering and marking, so an exception in those later
                        // steps leaves the parsed catalog counted as loaded.
                        fFailed = false;
                        
                        // The predicate holds for packages whose type is not allowed or whose
                        // required product version range excludes the installer's product version.
                        // An empty allowed-types list skips both checks, the version check
                        // included.
                        if (!fConfig.getAllowedTypes().isEmpty())
                        {
                            // Exclude any packages that are not allowed for this mode or those that are excluded by version ranges.
                            fCatalog.filterPackages(p -> 
                                 !fConfig.getAllowedTypes().contains(p.getType()) ||
                                 !p.getRequireProductVersion().isIncluded(E2InstallManager.getInstance().getInstallerConfig().getProductVersion()));
                        }
                        
                        // Without an install type config, no package is marked required or install
                        // by default.
                        IE2InstallTypeConfig typeConfig = E2InstallManager.getInstance().getTypeConfig();
                        if (typeConfig != null)
                        {
                            // Mark any REQUIRED packages as REQUIRED in the catalog
                            for (String id : typeConfig.getRequiredPackages())
                            {
                                // IDs that are not in this catalog are ignored.
                                IComponentPackage pk = fCatalog.getPackage(id);
                                if (pk != null)
                                    pk.setRequired(true);
                            }
                            // Mark DEFAULT packages as INSTALL in this catalog.
                            for (String id : typeConfig.getOptionalDefaultPackages())
                            {
                                IComponentPackage pk = fCatalog.getPackage(id);
                                if (pk != null)
                                    pk.setInstall(true);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure, including a parse or transport error, is only printed.
                        // fCatalog keeps whatever value it had before this call.
                        e.printStackTrace();
                    }
                }
            }
            
            // After any attempt, getCatalog is non-null: a failed first load leaves an empty
            // catalog with fFailed still true.
            if (fCatalog == null)
            {
                fFailed = true;
                fCatalog = new ComponentPackageCatalog();
            }
            
            // True only when this call left the catalog loaded.
            return !fFailed;
        }
        
        public E2PackageCatalogConfig getConfig()
        {
            return fConfig;
        }
        
        public IComponentPackageCatalog getCatalog()
        {
            return fCatalog;
        }
        
        public String getName()
        {
            return fConfig.getDisplayName();
        }
    }

    public interface IPackageCatalogLoadListener
    {
        /**
         * success is true when at least one catalog newly loaded during that job run.
         */
        public void packageCatalogLoaded(boolean success);
    }
    
    /** The set of loaded catalogs. */
    private Map<String, CatalogData> fCatalogs;
    
    /** The set of catalog load listeners. */
    private ListenerList<IPackageCatalogLoadListener> fCatalogLoadListeners = new ListenerList<>();

    /**
     * Configs without an ID or URI are dropped. With a duplicate ID, the later config replaces the
     * earlier one but keeps the map position of the first insertion.
     */
    protected E2PackageCatalogManager(E2PackageCatalogConfig[] configs)
    {
        fCatalogs = new LinkedHashMap<String, CatalogData>();
        
        for (E2PackageCatalogConfig config : configs)
        {
            if (config.getId() != null && config.getUri() != null)
            {
                fCatalogs.put(config.getId(), new CatalogData(config));
            }
        }        
    }
    
    /**
     * Each listener's exception is swallowed, so one listener cannot stop the rest. The listeners
     * run on the job's thread.
     */
    void fireCatalogLoadListeners(boolean success)
    {
        for (IPackageCatalogLoadListener listener : fCatalogLoadListeners)
        {
            try
            {
                listener.packageCatalogLoaded(success);
            }
            catch (Exception e)
            {
            }
        }
    }
    
    public void addCatalogLoadListener(IPackageCatalogLoadListener listener)
    {
        fCatalogLoadListeners.add(listener);
    }
    
    public void removeCatalogLoadListener(IPackageCatalogLoadListener listener)
    {
        fCatalogLoadListeners.remove(listener);
    }

    /**
     * Loads catalogs never attempted, plus failed ones when reloadFailed is set. Cancellation is
     * checked only between catalogs, so a catalog already downloading finishes first. The result
     * is the OR of the per-catalog successes.
     */
    protected synchronized boolean doLoadCatalogs(boolean reloadFailed, SubMonitor mon)
    {
        boolean changedAny = false;
        for (CatalogData catalogData : fCatalogs.values())
        {
            if (mon.isCanceled())
                break;
            // Example: on a default run, a catalog that failed earlier has a non-null empty
            // catalog and is skipped; only a reloadFailed run retries it.
            if (catalogData.getCatalog() == null || (catalogData.fFailed && reloadFailed))
            {
                try
                {
                    changedAny |= catalogData.doLoadCatalog();
                }
                catch (URISyntaxException e)
                {
                    e.printStackTrace();
                }
            }
        }
        mon.done();
        
        return changedAny;
    }
    
    /**
     * isLoading is set before scheduling, so a second call while the job is pending creates no
     * extra job. The job's run method clears the flag when it finishes. This job does not retry
     * failed catalogs.
     */
    public synchronized void doLoad()
    {
        if (!isLoading.get())
        {
            fLoadJob = new CatalogLoadJob();
            isLoading.set(true);
            fLoadJob.schedule();        
        }
    }
    
    /**
     * Unlike doLoad, this method is not synchronized. The new job retries failed catalogs, and the
     * join waits timeout seconds converted to milliseconds, so a timeout of 30 waits 30000 ms. It
     * can return before the load finishes.
     */
    public void doSyncLoad(int timeout, IProgressMonitor mon) throws OperationCanceledException, InterruptedException
    {
        if (isLoading.get())
        {
            fLoadJob.cancel();
            fLoadJob = null;
        }
        fLoadJob = new CatalogLoadJob(true);
        fLoadJob.schedule();
        if (fLoadJob != null)
            fLoadJob.join(timeout*1000, mon);
    }
    
    /**
     * A new list is returned each time, but it holds the same CatalogData objects the manager
     * uses.
     */
    public Collection<CatalogData> getCatalogs()
    {
        return new ArrayList<>(fCatalogs.values());
    }
    
    public boolean hasCatalogs()
    {
        return !fCatalogs.isEmpty();
    }
    
    /**
     * Set by doLoad and at the start of each job run, and cleared when the run ends.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Set once a run gets through doLoadCatalogs without an exception. Nothing shown clears it.
     */
    private AtomicBoolean hasLoaded = new AtomicBoolean(false);
    
    private CatalogLoadJob fLoadJob = null;
    
    private class CatalogLoadJob extends Job
    {
        /**
         * Stays false for the no-argument constructor used by doLoad.
         */
        private boolean fReloadFailed;

        public CatalogLoadJob()
        {
            super("Loading Software Catalogs");
        }
        
        public CatalogLoadJob(boolean reloadFailed)
        {
            super("Loading Software Catalogs");
            fReloadFailed = reloadFailed;
        }
        
        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            isLoading.set(true);
            boolean change = false;
            
            try
            {
                change = doLoadCatalogs(fReloadFailed, SubMonitor.convert(monitor));
                hasLoaded.set(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            // Cleared before the listeners fire, so a listener that checks isLoading sees false.
            isLoading.set(false);
            
            fireCatalogLoadListeners(change);
            
            // The job always reports OK. Load failures show only through the listener flag and the
            // printed traces.
            return Status.OK_STATUS;
        }
        
    }
    
    public boolean isLoading()
    {
        return isLoading.get();
    }
    
    public boolean hasLoaded()
    {
        return hasLoaded.get();
    }
    
    /**
     * Computes an install plan for the packages selected for installation.
     * 
     * @param monitor the progress monitor
     * @return an install plan
     */
    public IInstallPlan computeInstallPlan(IProgressMonitor monitor)
    {
        // A null monitor is replaced so callers may pass null.
        if (monitor == null)
            monitor = new NullProgressMonitor();
        
        // Sums the install sizes of every package flagged for install in every catalog. Example:
        // packages of 100 and 250 give 350, which is passed as both size arguments below.
        long installSize = 0;
        boolean requiresAdmin = false;
        
        for (CatalogData catalogData : fCatalogs.values())
        {
            if (catalogData.getCatalog() != null)
            {
                for (IComponentPackage pkg : catalogData.getCatalog().getAllPackages())
                {
                    if (pkg.isInstall())
                    {
                        requiresAdmin |= pkg.requireAdmin();
                        installSize += pkg.getInstallSize();
                    }
                }
            }
        }
        
        // If any such package needs administrator rights and the user is not an administrator, the
        // plan carries an OK status with a notice and zero sizes instead of the total.
        if (requiresAdmin && !NativeOS.isUserAdmin())
        {
            return new InstallPlan(Installer.getDefault().getInstallManager().getInstallLocation(), new Status(IStatus.OK, RIDEInstallPlugin.PLUGIN_ID, "Some components require administror rights to install.\nYou will be prompted for Administrator permissions."), 0, 0);
        }
        
        return new InstallPlan(Installer.getDefault().getInstallManager().getInstallLocation(), Status.OK_STATUS, installSize, installSize);
    }
    
    /**
     * Returns the packages flagged for install, in catalog order and then in each catalog's
     * package order.
     */
    public IComponentPackage[] getInstallPackages()
    {
        List<IComponentPackage> packages = new ArrayList<>();
        for (CatalogData catalogData : fCatalogs.values())
        {
            if (catalogData.getCatalog() != null)
            {
                for (IComponentPackage pkg : catalogData.getCatalog().getAllPackages())
                {
                    if (pkg.isInstall())
                    {                            
                        packages.add(pkg);
                    }                    
                }
            }
        }
        
        return packages.toArray(new IComponentPackage[0]);
    }
}
