/*
 * Holds the installer configuration that Gson reads from JSON: each annotated field maps to one
 * key, and the list fields are filled by custom deserializers that accept either an object keyed
 * by id or an array. The getters shape the raw fields for callers. Locale-specific text and URIs
 * win over the plain ones. Device families and extra features are filtered against the plugin's
 * base filter map. Lists come back as fresh insertion-ordered sets or arrays. Some getters read
 * install data and the install description from the installer's install manager at call time, so
 * that manager must be reachable whenever they are called.
 */
package com.velrator.e2studio.installer.internal.config;

import com.codesourcery.installer.Installer;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.internal.RIDEInstallPlugin;
import com.velrator.e2studio.installer.internal.config.gson.E2InstallDeviceFamilyDeserializer;
import com.velrator.e2studio.installer.internal.config.gson.E2InstallExtraFeatureDeserializer;
import com.velrator.e2studio.installer.internal.config.gson.E2InstallTypeConfigDeserializer;
import com.velrator.e2studio.installer.internal.config.gson.E2PackageCatalogConfigDeserializer;
import com.velrator.e2studio.installer.internal.config.gson.NlStringDeserializer;
import com.velrator.e2studio.installer.internal.config.gson.NlUriDeserializer;
import com.velrator.e2studio.installer.internal.config.gson.UriArrayDeserializer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.equinox.p2.metadata.Version;

public class E2InstallerConfig implements IE2InstallerConfig {

    /**
     * Configuration for device families. Optional.
     */
    @SerializedName("deviceFamilies")
    @JsonAdapter(E2InstallDeviceFamilyDeserializer.class)
    private List<E2InstallDeviceFamily> fDeviceFamily = new ArrayList<>();

    /**
     * Configuration for extra features. Optional.
     */
    @SerializedName("extraFeatures")
    @JsonAdapter(E2InstallExtraFeatureDeserializer.class)
    private List<E2InstallExtraFeature> fExtraFeatures = new ArrayList<>();

    /**
     * Description for the type configs. Optional.
     */
    @SerializedName("typeConfigsDescription")
    private String fTypeConfigsDescription = "";

    /**
     * Configuration for locale strings for the type config description
     */
    @SerializedName("typeConfigsDescription_nl")
    @JsonAdapter(NlStringDeserializer.class)
    private String fTypeConfigsDescriptionNl;

    /**
     * Configuration for type config uri. Optional.
     */
    @SerializedName("typeConfigsUri")
    private URI fTypeConfigsUri = null;

    /**
     * Configuration for type config uri per locale
     */
    @SerializedName("typeConfigsUri_nl")
    @JsonAdapter(NlUriDeserializer.class)
    private URI fTypeConfigsUriNl;

    /**
     * Configuration for type configs. Optional.
     */
    @SerializedName("typeConfigs")
    @JsonAdapter(E2InstallTypeConfigDeserializer.class)
    private List<E2InstallTypeConfig> fTypeConfigs = new ArrayList<>();

    /**
     * Registry keys. Optional.
     */
    @SerializedName("registryKeys")
    private Map<String, Map<String, String>> fRegistryKeys;

    /**
     * Read through getVersionCheckKey, which turns an absent value into an empty string.
     */
    @SerializedName("versionCheckKey")
    private String fVersionCheckKey;

    /**
     * Kept as text and only turned into a URI in getVersionCheckUri, so a malformed value goes
     * unnoticed until that call.
     */
    @SerializedName("versionCheckUri")
    private String fVersionCheckUri;

    /**
     * Invalid entries are dropped while reading; stays null when the key is absent because it has
     * no initial value.
     */
    @SerializedName("internetCheckUris")
    @JsonAdapter(UriArrayDeserializer.class)
    private URI[] fInternetCheckUris;

    /**
     * Optional - Version override for the product version
     */
    @SerializedName("productVersionOverride")
    private String fProductVersionOverride;

    /**
     * Starts empty so getPackageCatalogs returns an empty array, not null, when the key is absent.
     */
    @SerializedName("packageCatalogs")
    @JsonAdapter(E2PackageCatalogConfigDeserializer.class)
    private List<E2PackageCatalogConfig> fPackageCatalogConfigs = new ArrayList<>();

    /**
     * Gson uses this no-arg constructor, so the field initializers above supply the defaults for
     * keys missing from the JSON.
     */
    public E2InstallerConfig() {

    }

    /**
     * Copies the array into a new mutable list, so later changes to the caller's array do not
     * reach this config; a null array throws NullPointerException.
     */
    public void setTypeConfigs(E2InstallTypeConfig[] typeConfigs) {
        this.fTypeConfigs = new ArrayList<>(Arrays.asList(typeConfigs));
    }

    /**
     * Keeps, in input order, the packages whose filter expression matches the base filter map;
     * with skipOs set every package is kept and matchesFilter is never called.
     */
    private <T extends IP2IuPackage> List<T> applyFilter(List<T> packageList, boolean skipOs) {
        List<T> filteredList = new ArrayList<>();
        Map<String, String> properties = RIDEInstallPlugin.getBaseFilterMap();
        for (T p : packageList) {
            if (skipOs || p.matchesFilter(properties)) {
                filteredList.add(p);
            }
        }
        return filteredList;
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallerConfig#getDeviceFamilies()
     */
    @Override
    public Set<E2InstallDeviceFamily> getDeviceFamilies() {
        // Only the exact string "true" skips the OS filter; an absent property, or a value such as
        // "TRUE", leaves filtering on.
        boolean skipChecks = "true"
                .equals(Installer.getDefault().getInstallManager()
                        .getInstallData().getProperty("velrator.installer.skipDeviceFamilyOsCheck"));
        // A new LinkedHashSet on each call keeps config order and folds equal entries into one.
        return new LinkedHashSet<>(applyFilter(fDeviceFamily, skipChecks));
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallerConfig#getTypeConfigsDescription()
     */
    @Override
    public String getTypeConfigsDescription() {
        // The locale value is non-null only when the _nl object had a key for the current locale
        // or its language; otherwise the plain description is used, which is "" when that key was
        // absent.
        return fTypeConfigsDescriptionNl != null ? fTypeConfigsDescriptionNl : fTypeConfigsDescription;
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallerConfig#getTypeConfigsUri()
     */
    @Override
    public URI getTypeConfigsUri() {
        // Same rule as the description, but null when neither key was given, since the plain URI
        // has no non-null default.
        return fTypeConfigsUriNl != null ? fTypeConfigsUriNl : fTypeConfigsUri;
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallerConfig#getTypeConfigs()
     */
    @Override
    public Set<IE2InstallTypeConfig> getTypeConfigs() {
        // Returned unfiltered, unlike device families and extra features.
        return new LinkedHashSet<>(fTypeConfigs);
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallerConfig#getRegistryKeys()
     */
    @Override
    public Map<String, Map<String, String>> getRegistryKeys() {
        // Returns the stored map itself, which is null when neither the JSON nor setRegistryKeys
        // supplied one.
        return fRegistryKeys;
    }

    /**
     * Stores the given map reference without copying it.
     */
    public void setRegistryKeys(Map<String, Map<String, String>> registryKeys) {
        this.fRegistryKeys = registryKeys;
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallerConfig#getVersionCheckKey()
     */
    @Override
    public String getVersionCheckKey() {
        return fVersionCheckKey != null ? fVersionCheckKey : "";
    }

    @Override
    public URI getVersionCheckUri() {
        // URI.create throws IllegalArgumentException for malformed text, and that exception
        // reaches the caller.
        return fVersionCheckUri != null ? URI.create(fVersionCheckUri) : null;
    }

    @Override
    public URI[] getAdditionalInternetCheckUris() {
        // Returns the field array itself, so callers share it with this config.
        return this.fInternetCheckUris;
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallerConfig#getProductVersion()
     */
    @Override
    public Version getProductVersion() {
        // Starts from the install description's version and replaces it only when the override
        // parses; an override of "2.1.0" yields that version, while an override that cannot be
        // parsed leaves the description's version in place.
        Version overrideVersion = Installer.getDefault().getInstallManager().getInstallDescription().getProductVersion();
        if (fProductVersionOverride != null) {
            try {
                overrideVersion = Version.parseVersion(fProductVersionOverride);
            } catch (Exception e) {
                // do nothing
            }
        }

        return overrideVersion;
    }

    /**
     * @return the packageCatalogs
     */
    @Override
    public E2PackageCatalogConfig[] getPackageCatalogs() {
        // Copies into a new array, in list order, on every call, so changing the result does not
        // alter the stored list.
        return fPackageCatalogConfigs.toArray(new E2PackageCatalogConfig[fPackageCatalogConfigs.size()]);
    }

    @Override
    public Set<E2InstallExtraFeature> getExtraFeatures() {
        // Always filtered: unlike device families, no install property turns the check off here.
        return new LinkedHashSet<>(applyFilter(fExtraFeatures, false));
    }

}
