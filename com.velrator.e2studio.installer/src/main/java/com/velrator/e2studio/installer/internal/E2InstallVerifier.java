package com.velrator.e2studio.installer.internal;

import com.codesourcery.installer.IInstallProduct;
import com.codesourcery.installer.Installer;
import com.codesourcery.internal.installer.GeneralInstallVerifier;
import com.codesourcery.internal.installer.InstallManifest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/** 
 * This class extends GeneralInstallVerifier to provide 
 * verification logic for e2 studio product requirements.
 */
public class E2InstallVerifier extends GeneralInstallVerifier
{
    /**
     * Limit in bytes of the UTF-8 encoded OS path, checked only on Windows and only for locations
     * without an existing install. For example, 150 ASCII characters pass and 151 fail, while
     * non-ASCII characters count as 2 to 4 bytes each.
     */
    private static final int maxWindowsInstallLocationLength = 150;

    /**
     * Create an ERROR status with message instance 
     * 
     * @param message error message to be embedded in status
     * @return newly created error status instance 
     */
    private IStatus createError(String message)
    {
        return new Status(IStatus.ERROR, RIDEInstallPlugin.PLUGIN_ID, message);
    }
    
    /**
     * Verifies install location path received from installer Install Location page.
     * 
     * @param location user chosen install location path for this installation 
     * 
     * @return An error status if verification has failed.<br>
     *           An ok status if verification is a success. 
     */
    @Override
    public IStatus verifyInstallLocation(IPath location)
    {
        // Verify path chosen
        try
        {
            // The canonical path is discarded. The call only detects paths the file system
            // rejects, through IOException.
            File f = location.toFile();
            f.getCanonicalPath();
        }
        catch (IOException e)
        {
            return createError("Install location must be valid path");
        }
        
        // Verify spaces
        if (location.toPortableString().contains(" ")) //$NON-NLS-1$
        {
            return createError(E2InstallMessages.E2InstallVerifier_SpacesError);
        }
        
        // Verify for existing installations
    	if (location.addTrailingSeparator().append("eclipse").append("e2studio.exe").toFile().exists()) //$NON-NLS-1$ //$NON-NLS-2$
        {
            // An existing install is accepted only if its manifest maps to a known product. A
            // manifest load failure leaves product null and is reported as an error.
            final InstallManifest manifest;
            IInstallProduct product = null;
            try {
                manifest = InstallManifest.loadManifest(location);
                                
                product = Installer.getDefault().getInstallManager().getExistingProduct(manifest);
            }
            catch (CoreException e) 
            {
            }

            if (product == null)
            {
                return createError(E2InstallMessages.E2InstallVerifier_ExistingE2StudioError);
            }
        }
        else
        {
            // An eclipse folder without the e2studio.exe file is rejected.
            if (location.addTrailingSeparator().append("eclipse").append("eclipsec.exe").toFile().exists()) //$NON-NLS-1$ //$NON-NLS-2$
            {
                return createError(E2InstallMessages.E2InstallVerifier_ExistingEclipseError);
            }
            
            // Verify path length
            if(Platform.OS_WIN32.equals(Platform.getOS()))
            {
                    try
                    {
                    if(location.toOSString().getBytes("UTF-8").length > maxWindowsInstallLocationLength) //$NON-NLS-1$
                        {
                            return createError(E2InstallMessages.E2InstallVerifier_LengthError);
                        }
                    }
                    catch(UnsupportedEncodingException e)
                    {
                    
                    }
            }
        }
        
        // Base checks run only after every local check has passed.
        return super.verifyInstallLocation(location);
    }
}
