/*
 * Holds one optional extra feature read from JSON by Gson: its id, plain or localized name and
 * description, icon, the units it installs, and an LDAP filter for when it applies. It also holds
 * a default-selector filter that decides whether the feature starts selected. It has a single unit
 * list; the .NET and additional lists required by IP2IuPackage always come back empty.
 */
package com.velrator.e2studio.installer.internal.config;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.internal.config.gson.NlStringDeserializer;

import org.eclipse.equinox.p2.metadata.expression.ExpressionUtil;
import org.eclipse.equinox.p2.metadata.expression.IFilterExpression;

/**
 * Implementation of an extra feature
 *
 */
public class E2InstallExtraFeature implements IP2IuPackage {

    @SerializedName("id")
    private String fId;

    @SerializedName("name")
    private String fDisplayName;

    @SerializedName("name_nl")
    @JsonAdapter(NlStringDeserializer.class)
    private String fDisplayNameNl;

    @SerializedName("icon")
    private String fIconPath;

    @SerializedName("description")
    private String fDescription;

    @SerializedName("description_nl")
    @JsonAdapter(NlStringDeserializer.class)
    private String fDescriptionNl;

    /**
     * Starts empty, so a feature without an "ius" key still returns an array.
     */
    @SerializedName("ius")
    private String[] fIus = new String[0];

    @SerializedName("filter")
    private String fFilter;

    @SerializedName("defaultSelector")
    private String fDefaultSelector;

    @Override
    public String getId() {
        return fId;
    }

    /**
     * Setter
     * 
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.fId = id;
    }

    @Override
    public String getDisplayName() {
        String toReturn = "";
        // Localized name wins whenever it is non-null; otherwise the plain name is returned, which
        // may be null.
        if (fDisplayNameNl != null) {
            toReturn = fDisplayNameNl;
        } else {
            toReturn = fDisplayName;
        }
        return toReturn;
    }

    @Override
    public String getIconPath() {
        return fIconPath;
    }

    @Override
    public String getDescription() {
        String toReturn = "";
        if (fDescriptionNl != null) {
            toReturn = fDescriptionNl;
        } else {
            toReturn = fDescription;
        }
        return toReturn;
    }

    @Override
    public String[] getIus() {
        return fIus;
    }

    @Override
    public String[] getDotNetIus() {
        // Returns a new empty array on each call, so no shared instance is handed out.
        return new String[0];
    }

    @Override
    public String[] getAdditionalIus() {
        return new String[0];
    }

    @Override
    public String getFilter() {
        // A missing filter reads as an empty string here, while getFilterExpression parses the raw
        // field.
        return fFilter != null ? fFilter : "";
    }

    @Override
    public IFilterExpression getFilterExpression() {
        return ExpressionUtil.parseLDAP(fFilter);
    }

    /**
     * Gets the selector, used to determine if this package is selected by
     * default or not. If not specified an empty string is returned
     * 
     * @return the selector as an LDAP filter string
     */
    public String getDefaultSelector() {
        return fDefaultSelector != null ? fDefaultSelector : "";
    }

    /**
     * Parses the raw selector, which may be null, unlike getDefaultSelector, which turns null into
     * an empty string.
     */
    public IFilterExpression getDefaultSelectorExpression() {
        return ExpressionUtil.parseLDAP(fDefaultSelector);
    }
}
