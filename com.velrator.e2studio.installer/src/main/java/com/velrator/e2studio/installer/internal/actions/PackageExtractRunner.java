/*
 * Extracts packages under the install root and collects the launch items of each successful
 * extraction. runPackageExtract delegates the work to a PackageExtractStepRunner built for the
 * package and the install location. On an OK result it registers the package's toolchain, if any,
 * and appends that runner's launch items to a list kept by this object. The monitor is marked done
 * on every result. getLaunchItems returns a copy of everything gathered so far across calls.
 */
package com.velrator.e2studio.installer.internal.actions;

import com.codesourcery.installer.LaunchItem;
import com.velrator.e2studio.installer.internal.packages.ExtractablePackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

public class PackageExtractRunner
{
    private final IPath fInstallLocation;
    private ToolchainInstallManager fTcInstallManager;
    /**
     * Grows with each successful runPackageExtract call on this instance and is never cleared
     * here.
     */
    private List<LaunchItem> fLaunchItems;

    public PackageExtractRunner(IPath installRootLocation, ToolchainInstallManager tcInstallManager)
    {
        fInstallLocation = installRootLocation;
        fTcInstallManager = tcInstallManager;
        fLaunchItems = new ArrayList<LaunchItem>();
    }

    
    protected IStatus runPackageExtract(String packageName, ExtractablePackage extractablePackage, boolean errorOnError, SubMonitor monitor)
    {
        PackageExtractStepRunner stepRunner = new PackageExtractStepRunner(extractablePackage, fInstallLocation);
        IStatus status = stepRunner.runExtract(monitor);
        
        // Register the toolchain if necessary
        if (status.isOK() && extractablePackage.getToolchainInfo() != null)
        {
            fTcInstallManager.addToolchain(extractablePackage.getToolchainInfo());
        }
        
        // Collect the launch items of a successful extraction
        if(status.isOK())
        {
          fLaunchItems.addAll(stepRunner.getLaunchItems());
        }

        // done is called whether extraction succeeded or failed, so the caller's monitor always
        // ends.
        monitor.done();
        return status;
    }
    
    //===============================================
    // Convenience functions
    //===============================================
    /**
     * Create a ProcessBuilder from the command and arguments given.
     * @param args the command followed by its arguments
     * @return the configured ProcessBuilder
     */
    public ProcessBuilder createProcessBuilder(String[] args)
    {
        ProcessBuilder builder = new ProcessBuilder();
        List<String> commands = new ArrayList<String>(Arrays.asList(args));
        builder.command(commands);
        return builder;
    }
    
    public List<LaunchItem> getLaunchItems()
    {
      // A copy is returned so that callers cannot add to or remove from the accumulated list.
      return new ArrayList<LaunchItem>(fLaunchItems);
    }
    
}
