/*
 * Read-only view of the installer configuration: install types, registry keys, device families,
 * extra features, version-check and internet-check targets, the product version, package catalogs,
 * and the description and URI that go with the type configs.
 */
package com.velrator.e2studio.installer.internal.config;

import java.net.URI;
import java.util.Map;
import java.util.Set;

import org.eclipse.equinox.p2.metadata.Version;

public interface IE2InstallerConfig {

    /**
     * @return the typeConfigs
     */
    public Set<IE2InstallTypeConfig> getTypeConfigs();

    /**
     * @return the registryKeys
     */
    public Map<String, Map<String, String>> getRegistryKeys();

    /**
     * @return the deviceFamilies
     */
    public Set<E2InstallDeviceFamily> getDeviceFamilies();

    /**
     * @return the extraFeatures
     */
    public Set<E2InstallExtraFeature> getExtraFeatures();

    public URI getVersionCheckUri();

    public URI[] getAdditionalInternetCheckUris();

    public String getVersionCheckKey();

    public Version getProductVersion();

    public E2PackageCatalogConfig[] getPackageCatalogs();

    public URI getTypeConfigsUri();

    public String getTypeConfigsDescription();

}
