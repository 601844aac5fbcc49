/*
 * Pre-install action that, in install, update or upgrade mode, runs the external installer of each
 * prerequisite the PrerequisiteManager lists for installation. The action's progress weight is
 * split evenly across prerequisites, using integer division, so a weight of 100 over 3
 * prerequisites gives each 33. A prerequisite with an error status throws and stops the rest; one
 * with no installer is reported through Installer.fail.
 */
package com.velrator.e2studio.installer.internal.actions;

import com.codesourcery.installer.IInstallAction;
import com.codesourcery.installer.IInstallMode;
import com.codesourcery.installer.IInstallProduct;
import com.codesourcery.installer.Installer;
import com.velrator.e2studio.installer.internal.E2InstallMessages;
import com.velrator.e2studio.installer.internal.IExternalInstaller;
import com.velrator.e2studio.installer.internal.IPrerequisite;
import com.velrator.e2studio.installer.internal.PrerequisiteManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.osgi.util.NLS;

@SuppressWarnings("restriction")
public class PrerequisiteInstallAction extends AbstractExternalInstallerAction {

    public static final String ID = "com.velrator.e2studio.installer.PrerequisiteInstallAction"; //$NON-NLS-1$

    public PrerequisiteInstallAction() {
        super(ID);
    }

    @Override
    public void run(IProvisioningAgent agent, IInstallProduct product, IInstallMode mode, IProgressMonitor monitor)
            throws CoreException {

        // Other modes skip the action completely and report no progress.
        if (mode.isInstall() || mode.isUpdate() || mode.isUpgrade()) {
            SubMonitor mon = SubMonitor.convert(monitor, E2InstallMessages.PrerequisiteInstallAction_JobName,
                    getProgressWeight());

            IPrerequisite[] toInstall = PrerequisiteManager.getDefault().getToInstall();
            if (toInstall != null && toInstall.length > 0) {
                // Computed only after the length check, so this division never divides by zero.
                int perInstallProgress = getProgressWeight() / toInstall.length;

                for (IPrerequisite req : toInstall) {
                    SubMonitor installMon = mon.newChild(perInstallProgress);
                    installMon.setTaskName(NLS.bind(E2InstallMessages.PrerequisiteInstallAction_InstallingStatus,
                            req.getName()));
                    installMon.subTask(NLS.bind(E2InstallMessages.PrerequisiteInstallAction_InstallingStatus,
                            req.getName()));

                    IExternalInstaller installer = req.getInstaller();

                    if (installer != null) {
                        IStatus status = runExternalInstaller(req.getName(), installer, true);
                        // Only ERROR severity stops the action; warning or info statuses let the
                        // remaining prerequisites run.
                        if (status.getSeverity() == IStatus.ERROR) {
                            throw new CoreException(status);
                        }

                        installMon.worked(perInstallProgress);
                        installMon.done();
                    } else {
                        Installer.fail(NLS.bind(E2InstallMessages.PrerequisiteInstallAction_InstallFailedError,
                                req.getName()));
                    }
                }
            }

            mon.done();
        }

    }

    @Override
    public IInstallAction.InstallPhase getInstallPhase() {
        // Runs in the pre-install phase so prerequisites are in place before the main install
        // steps.
        return IInstallAction.InstallPhase.PRE_INSTALL;
    }

}
