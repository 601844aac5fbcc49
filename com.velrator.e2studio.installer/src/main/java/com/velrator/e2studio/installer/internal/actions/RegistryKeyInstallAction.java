/*
 * Writes or deletes Windows registry keys listed in the installer configuration as one step of an
 * install or uninstall run. run reads a map from key path to value-name/value-data pairs. On
 * uninstall it deletes each key path. On install it passes each entry to setRegistryKey, which
 * sets every value under that key. Key paths and value data both go through replaceVariables
 * first, so placeholders become concrete text. Failures inside the try block go to Installer.fail,
 * and the monitor is closed on every path past the Windows check.
 */
package com.velrator.e2studio.installer.internal.actions;

import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstallPlatform;
import com.codesourcery.installer.IInstallProduct;
import com.codesourcery.installer.Installer;
import com.codesourcery.installer.actions.AbstractInstallAction;
import com.codesourcery.internal.installer.InstallMessages;
import com.google.common.base.Charsets;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.velrator.e2studio.installer.internal.E2InstallManager;
import com.velrator.e2studio.installer.internal.config.IE2InstallerConfig;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;

public class RegistryKeyInstallAction extends AbstractInstallAction {

    public static final String ID = "com.velrator.e2studio.installer.RegistryKeyInstallAction";

    public RegistryKeyInstallAction() {
        super(ID);
    }

    /**
     * Each known placeholder is replaced in turn, and a string without placeholders comes back
     * unchanged. For example, "{regRoot}\Software\X\{productVersion}" with version 1.2 on an
     * all-users install becomes "HKEY_LOCAL_MACHINE\Software\X\1.2". The install location is read
     * even when no placeholder needs it.
     */
    private String replaceVariables(IInstallProduct product, String toReplace) {
        String toReturn = toReplace;
        String installFolder = product.getLocation().toOSString();

        if (toReturn.contains("{installFolder}")) {
            toReturn = toReturn.replace("{installFolder}", installFolder);
        }

        // Hashes the install folder's OS-specific path with SHA-256 and writes it as 64 lowercase
        // hex characters, so the same folder always yields the same text.
        if (toReturn.contains("{installFolderUUid}")) {
            HashCode hashCode = Hashing.sha256().newHasher().putString(installFolder, Charsets.UTF_8).hash();
            String uuid = BaseEncoding.base16().lowerCase().encode(hashCode.asBytes());
            toReturn = toReturn.replace("{installFolderUUid}", uuid);
        }

        if (toReturn.contains("{productVersion}")) {
            toReturn = toReturn.replace("{productVersion}", product.getVersionString());
        }

        if (toReturn.contains("{regRoot}")) {
            toReturn = toReturn.replace("{regRoot}", getRegRoot());
        }

        return toReturn;
    }

    /**
     * Picks the machine-wide hive for all-users installs and the per-user hive otherwise, so the
     * keys follow the install's scope.
     */
    private String getRegRoot() {
        if (Installer.getDefault().getInstallPlatform().getUseAllUsers()) {
            return "HKEY_LOCAL_MACHINE";
        } else {
            return "HKEY_CURRENT_USER";
        }
    }

    @Override
    public void run(IProvisioningAgent agent, IInstallProduct product, IInstallMode mode, IProgressMonitor monitor)
            throws CoreException {
        // Registry keys exist only on Windows, so other platforms leave before the monitor is
        // started.
        if (!Installer.isWindows()) {
            return;
        }

        try {
            IInstallPlatform platform = Installer.getDefault().getInstallPlatform();
            IE2InstallerConfig installerConfig = E2InstallManager.getInstance().getInstallerConfig();
            Map<String, Map<String, String>> regKeys = installerConfig.getRegistryKeys();
            // This return is inside the try block, so the finally block still closes the monitor.
            if (regKeys == null || regKeys.isEmpty()) {
                return;
            }

            // Any mode other than install is treated as removal. Key paths are substituted exactly
            // as on install so that the same keys are found; the value maps are ignored.
            if (mode.isInstall() != true) {
                monitor.beginTask("Removing registry entries...", 1); //$NON-NLS-1$
                monitor.setTaskName("Removing registry entries...");
                for (String key : regKeys.keySet()) {
                    String substituted = replaceVariables(product, key);
                    platform.deleteWindowsRegistryKey(substituted);
                }
                monitor.worked(1);
                return;
            }

            monitor.beginTask("Removing registry entries...", 1); //$NON-NLS-1$
            monitor.setTaskName("Removing registry entries...");
            // A RuntimeException from setRegistryKey escapes the stream into the catch below,
            // which skips any remaining entries.
            regKeys.entrySet().stream().forEach(entry -> setRegistryKey(platform, product, entry.getKey(), entry.getValue()));
            monitor.worked(1);

        } catch (Exception e) {
            Installer.fail(InstallMessages.Error_AddUninstallLinks, e);
        } finally {
            monitor.done();
        }
    }

    /**
     * Substitutes the key path once and each data string separately; value names are written as
     * given.
     */
    private void setRegistryKey(IInstallPlatform platform, IInstallProduct product, String key,
            Map<String, String> value) {

        String substitutedKey = replaceVariables(product, key);
        value.entrySet().stream().forEach(e -> {

            try {
                platform.setWindowsRegistryValue(substitutedKey, e.getKey(), replaceVariables(product, e.getValue()));
            } catch (UnsupportedOperationException e1) {
                throw new RuntimeException("", e1);
            } catch (CoreException e1) {
                throw new RuntimeException("", e1);
            }
        });
    }
}
