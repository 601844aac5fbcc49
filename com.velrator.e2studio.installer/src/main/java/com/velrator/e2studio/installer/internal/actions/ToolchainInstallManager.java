/*
 * Wraps one ToolchainStore created in the constructor for a given install root. addToolchain
 * forwards each entry to that store, and save calls the store's saveToInstanceStore, so both act
 * on the same store.
 */
package com.velrator.e2studio.installer.internal.actions;

import com.velrator.e2studio.installer.internal.packages.toolchains.IToolchainInstance;
import com.velrator.e2studio.installer.internal.packages.toolchains.ToolchainStore;

import org.eclipse.core.runtime.IPath;

public class ToolchainInstallManager
{

    private IPath fInstallRoot;
    private ToolchainStore fTcStore;

    public ToolchainInstallManager(IPath installRoot)
    {
        fInstallRoot = installRoot;
        init();
    }

    public void addToolchain(IToolchainInstance tcInstance)
    {
        fTcStore.addEntry(tcInstance);
    }

    public void save()
    {
        fTcStore.saveToInstanceStore();
    }

    private void init()
    {
        fTcStore = new ToolchainStore(fInstallRoot);
    }

}
