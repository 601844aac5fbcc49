/*
 * Turns the typeConfigs JSON into a list of install type configs. An object's keys become the
 * configs' ids, while an array's elements rely on their own fields. Each value is mapped by Gson's
 * context, nulls are skipped, and other JSON kinds give an empty list instead of null.
 */
package com.velrator.e2studio.installer.internal.config.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velrator.e2studio.installer.internal.config.E2InstallTypeConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class E2InstallTypeConfigDeserializer implements JsonDeserializer<List<E2InstallTypeConfig>> {

    @Override
    public List<E2InstallTypeConfig> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<E2InstallTypeConfig> deserializedList = new ArrayList<>();
        // Objects and arrays are the only shapes read; a primitive produces an empty list.
        if (json.isJsonObject()) {
            deserializeMap(json, context, deserializedList);
        } else if (json.isJsonArray()) {
            deserializeArray(json, context, deserializedList);
        }

        return deserializedList;
    }

    private void deserializeMap(JsonElement json, JsonDeserializationContext context, List<E2InstallTypeConfig> deserializedList) {
        JsonObject jsonObject = json.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entries : jsonObject.entrySet()) {
            String id = entries.getKey();
            E2InstallTypeConfig deserialized = context.deserialize(entries.getValue(), E2InstallTypeConfig.class);
            if (deserialized != null) {
                // The key replaces any id inside the value, because setId runs after Gson has
                // filled it; {"quick": {...}} gives a config with id quick.
                deserialized.setId(id);
                deserializedList.add(deserialized);
            }
        }
    }

    private void deserializeArray(JsonElement json, JsonDeserializationContext context, List<E2InstallTypeConfig> deserializedList) {
        JsonArray jsonArray = json.getAsJsonArray();
        // Entries keep array order; a null result is dropped rather than stored.
        for (JsonElement entries : jsonArray) {
            E2InstallTypeConfig deserialized = context.deserialize(entries, E2InstallTypeConfig.class);
            if (deserialized != null) {
                deserializedList.add(deserialized);
            }
        }
    }

}
