/*
 * Describes one package catalog read from JSON: an id, display name, description, URI and a set of
 * allowed type names, with the display name and description preferring their locale-specific
 * variants.
 */
package com.velrator.e2studio.installer.internal.config;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.velrator.e2studio.installer.internal.config.gson.NlStringDeserializer;

import java.util.HashSet;
import java.util.Set;

public class E2PackageCatalogConfig {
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
    private String fDescriptionNl;

    @SerializedName("uri")
    private String fUri;

    /**
     * Starts empty so getAllowedTypes returns an empty set, not null, when the key is absent;
     * callers get this set itself, not a copy.
     */
    @SerializedName("allowedTypes")
    private Set<String> fAllowedTypes = new HashSet<String>();

    public String getId() {
        return this.fId;
    }

    /**
     * Called by the catalog deserializer to set the JSON object key as the id when catalogs are
     * given as a map.
     */
    public void setId(String id) {
        this.fId = id;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        // The _nl value is null unless the current locale or its language appears in that object.
        return fDisplayNameNl != null ? fDisplayNameNl : fDisplayName;
    }

    public String getDescription() {
        // Whatever was read for description_nl, when present, wins over description.
        return fDescriptionNl != null ? fDescriptionNl : fDescription;
    }

    /**
     * @return the uri
     */
    public String getUri() {
        return fUri;
    }

    public Set<String> getAllowedTypes() {
        return fAllowedTypes;
    }

}
