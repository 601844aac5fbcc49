/*
 * Describes one install type configuration read from JSON by Gson. It holds the type's id, kind
 * and display text, the units it always installs and those it offers by default, and the ids of
 * packages that are required, optional, or optional and preselected. Getters return the stored
 * arrays themselves, so a caller that changes an element changes the config. Setters exist for the
 * id, name, description, type and the three package lists, but not for the unit lists or the
 * localized text.
 */
package com.velrator.e2studio.installer.internal.config;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.internal.config.gson.NlStringDeserializer;

/**
 * Implementation of a config
 *
 */
public class E2InstallTypeConfig implements IE2InstallTypeConfig {
    @SerializedName("id")
    private String fId;

    @SerializedName("name")
    private String fDisplayName;

    @SerializedName("name_nl")
    @JsonAdapter(NlStringDeserializer.class)
    private String fDisplayNameNl;

    @SerializedName("description")
    private String fDescription;

    @SerializedName("description_nl")
    @JsonAdapter(NlStringDeserializer.class)
    private String fDescriptionNl;

    /**
     * Filled from the JSON key "installType".
     */
    @SerializedName("installType")
    private E2InstallType fType;

    /**
     * Returned by getIus; starts empty so a missing key gives an empty array.
     */
    @SerializedName("requiredIus")
    private String[] fRequiredIus = new String[0];

    /**
     * Returned by getAdditionalIus, so the interface's additional units are, for an install type,
     * the units offered by default.
     */
    @SerializedName("defaultOptionalIus")
    private String[] fDefaultOptionalIus = new String[0];

    @SerializedName("requiredPackages")
    private String[] fRequiredPackages = new String[0];

    /**
     * Filled from the JSON key "optional"; the field name does not match the key.
     */
    @SerializedName("optional")
    private String[] fOptionalPackages = new String[0];

    /**
     * Filled from the key "optional-default" and returned by getOptionalDefaultPackages.
     */
    @SerializedName("optional-default")
    private String[] fOptionalDefaultPackages = new String[0];

    /**
     * Default constructor
     */
    public E2InstallTypeConfig() {

    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig#getId()
     */
    @Override
    public String getId() {
        return fId;
    }

    /**
     * @param fId
     *            the fId to set
     */
    public void setId(String fId) {
        this.fId = fId;
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig#getDisplayName()
     */
    @Override
    public String getDisplayName() {
        String toReturn = "";
        // Localized name wins whenever it is non-null, so setDisplayName has no visible effect
        // once a localized name has been read.
        if (fDisplayNameNl != null) {
            toReturn = fDisplayNameNl;
        } else {
            toReturn = fDisplayName;
        }
        return toReturn;
    }

    /**
     * @param fDisplayName
     *            the fDisplayName to set
     */
    public void setDisplayName(String fDisplayName) {
        // Sets only the plain name; getDisplayName still prefers a non-null localized name.
        this.fDisplayName = fDisplayName;
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig#getDescription()
     */
    @Override
    public String getDescription() {
        String toReturn = "";
        // Localized description wins whenever it is non-null; otherwise the plain description is
        // returned.
        if (fDescriptionNl != null) {
            toReturn = fDescriptionNl;
        } else {
            toReturn = fDescription;
        }
        return toReturn;
    }

    /**
     * @param fDescription
     *            the fDescription to set
     */
    public void setDescription(String fDescription) {
        // Sets only the plain description, which getDescription ignores while a localized one is
        // present.
        this.fDescription = fDescription;
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig#getType()
     */
    @Override
    public E2InstallType getType() {
        return fType;
    }

    /**
     * @param fType
     *            the fType to set
     */
    public void setType(E2InstallType fType) {
        this.fType = fType;
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig#getRequiredPackages()
     */
    @Override
    public String[] getRequiredPackages() {
        return fRequiredPackages;
    }

    /**
     * @param fRequiredPackages
     *            the fRequiredPackages to set
     */
    public void setRequiredPackages(String[] fRequiredPackages) {
        this.fRequiredPackages = fRequiredPackages;
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig#getOptionalPackages()
     */
    @Override
    public String[] getOptionalPackages() {
        return fOptionalPackages;
    }

    /**
     * @param fOptionalPackages
     *            the fOptionalPackages to set
     */
    public void setOptionalPackages(String[] fOptionalPackages) {
        this.fOptionalPackages = fOptionalPackages;
    }

    /*
     * (non-Javadoc)
     * @see com.velrator.e2studio.installer.internal.config.IE2InstallTypeConfig#getOptionalDefaultPackages()
     */
    @Override
    public String[] getOptionalDefaultPackages() {
        return fOptionalDefaultPackages;
    }

    /**
     * @param fOptionalPackages
     *            the fOptionalDefaultPackages to set
     */
    public void setOptionalDefaultPackages(String[] fOptionalPackages) {
        // The parameter is named fOptionalPackages, but this replaces the optional-default list,
        // not the optional one.
        this.fOptionalDefaultPackages = fOptionalPackages;
    }

    @Override
    public String[] getIus() {
        // Required units serve as the interface's main unit list.
        return fRequiredIus;
    }

    @Override
    public String[] getAdditionalIus() {
        return fDefaultOptionalIus;
    }
}
