package com.velrator.e2studio.installer.internal.packages.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velrator.e2studio.installer.internal.config.ComponentPackageMap;
import com.velrator.e2studio.installer.internal.packages.AbstractComponentPackage;
import com.velrator.e2studio.installer.internal.packages.DriverComponentPackage;
import com.velrator.e2studio.installer.internal.packages.ExtractablePackage;
import com.velrator.e2studio.installer.internal.packages.InstallableComponentPackage;
import com.velrator.e2studio.installer.internal.packages.P2ComponentPackage;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads the catalog's packages, as a JSON object keyed by id or as an array.
 * The package class is picked by each entry's "type"; entries of an unknown
 * type are skipped.
 */
public class ComponentPackageMapDeserializer implements JsonDeserializer<ComponentPackageMap> {

    public static final String TYPE_INSTALLER = "installer"; //$NON-NLS-1$
    public static final String TYPE_EXTRACT = "extract"; //$NON-NLS-1$
    public static final String TYPE_P2 = "p2"; //$NON-NLS-1$
    public static final String TYPE_DRIVER = "driver"; //$NON-NLS-1$

    /**
     * Type names are matched exactly and case-sensitively, so "P2" is an unknown type.
     */
    private static final Map<String, Class<? extends AbstractComponentPackage>> PACKAGE_TYPES = Map.of(
            TYPE_INSTALLER, InstallableComponentPackage.class,
            TYPE_EXTRACT, ExtractablePackage.class,
            TYPE_P2, P2ComponentPackage.class,
            TYPE_DRIVER, DriverComponentPackage.class);

    @Override
    public ComponentPackageMap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ComponentPackageMap deserializedMap = new ComponentPackageMap();
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entries : json.getAsJsonObject().entrySet()) {
                AbstractComponentPackage deserialized = deserializePackage(entries.getValue(), context);
                if (deserialized != null) {
                    // In the object form the key becomes the id, replacing any "id" inside the
                    // entry.
                    deserialized.setId(entries.getKey());
                    deserializedMap.put(entries.getKey(), deserialized);
                }
            }
        } else if (json.isJsonArray()) {
            for (JsonElement entries : json.getAsJsonArray()) {
                AbstractComponentPackage deserialized = deserializePackage(entries, context);
                // In the array form an entry needs its own "id" to be kept. A later entry with the
                // same id replaces the earlier one.
                if (deserialized != null && deserialized.getId() != null) {
                    deserializedMap.put(deserialized.getId(), deserialized);
                }
            }
        }

        return deserializedMap;
    }

    private AbstractComponentPackage deserializePackage(JsonElement json, JsonDeserializationContext context) {
        // Entries that are not JSON objects are skipped.
        if (!json.isJsonObject()) {
            return null;
        }
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement type = jsonObject.get("type"); //$NON-NLS-1$
        Class<? extends AbstractComponentPackage> packageClass =
                type != null && type.isJsonPrimitive() ? PACKAGE_TYPES.get(type.getAsString()) : null;
        return packageClass != null ? context.deserialize(jsonObject, packageClass) : null;
    }
}
