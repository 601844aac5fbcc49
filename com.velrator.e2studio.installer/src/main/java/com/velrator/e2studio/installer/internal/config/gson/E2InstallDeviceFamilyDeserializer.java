/*
 * Turns the deviceFamilies JSON into a list of device families. It accepts either an object whose
 * keys become the families' ids or an array whose elements carry their own. Each value is handed
 * back to Gson's context for the actual field mapping, and null results are dropped. The inner
 * deserializer reads a map from type config id to the IUs for that type.
 */
package com.velrator.e2studio.installer.internal.config.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velrator.e2studio.installer.internal.config.E2InstallDeviceFamily;
import com.velrator.e2studio.installer.internal.config.IHasIus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class E2InstallDeviceFamilyDeserializer implements JsonDeserializer<List<E2InstallDeviceFamily>> {

    /**
     * Reads an object that maps each key to a TypeConfigMappedIus; any other JSON yields an empty
     * map, never null.
     */
    public class TypeConfigMappedPackagesDeserializer implements JsonDeserializer<Map<String, IHasIus>> {

        @Override
        public Map<String, IHasIus> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Map<String, IHasIus> deserializedMap = new HashMap<>();
            if (json.isJsonObject()) {
                deserializeMap(json, context, deserializedMap);
            }

            return deserializedMap;
        }

        private void deserializeMap(JsonElement json, JsonDeserializationContext context, Map<String, IHasIus> deserializedMap) {
            JsonObject jsonObject = json.getAsJsonObject();
            // Keys serve only as map keys and are not set on the values; a key whose value
            // deserializes to null is left out of the map.
            for (Map.Entry<String, JsonElement> entries : jsonObject.entrySet()) {
                String id = entries.getKey();
                E2InstallDeviceFamily.TypeConfigMappedIus deserialized = context.deserialize(entries.getValue(), E2InstallDeviceFamily.TypeConfigMappedIus.class);
                if (deserialized != null) {
                    deserializedMap.put(id, deserialized);
                }
            }
        }

    }

    @Override
    public List<E2InstallDeviceFamily> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<E2InstallDeviceFamily> deserializedList = new ArrayList<>();
        // A primitive value matches neither branch and gives an empty list rather than null.
        if (json.isJsonObject()) {
            deserializeMap(json, context, deserializedList);
        } else if (json.isJsonArray()) {
            deserializeArray(json, context, deserializedList);
        }

        return deserializedList;
    }

    private void deserializeMap(JsonElement json, JsonDeserializationContext context, List<E2InstallDeviceFamily> deserializedList) {
        JsonObject jsonObject = json.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entries : jsonObject.entrySet()) {
            String id = entries.getKey();
            E2InstallDeviceFamily deserialized = context.deserialize(entries.getValue(), E2InstallDeviceFamily.class);
            if (deserialized != null) {
                // The key overwrites any id the value carried, because setId runs after Gson has
                // filled the object; for example {"famA": {...}} yields a family whose id is famA.
                deserialized.setId(id);
                deserializedList.add(deserialized);
            }
        }
    }

    private void deserializeArray(JsonElement json, JsonDeserializationContext context, List<E2InstallDeviceFamily> deserializedList) {
        JsonArray jsonArray = json.getAsJsonArray();
        // Order follows the array, and ids come only from each element's own fields.
        for (JsonElement entries : jsonArray) {
            E2InstallDeviceFamily deserialized = context.deserialize(entries, E2InstallDeviceFamily.class);
            if (deserialized != null) {
                deserializedList.add(deserialized);
            }
        }
    }

}
