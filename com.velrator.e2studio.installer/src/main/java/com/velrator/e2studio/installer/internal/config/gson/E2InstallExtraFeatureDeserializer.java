/*
 * Turns the extraFeatures JSON into a list of extra features. An object's keys become the
 * features' ids, while an array's elements keep whatever ids they carry. Gson's context maps each
 * value, and null results are skipped, so the config field always receives a list, possibly empty.
 */
package com.velrator.e2studio.installer.internal.config.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velrator.e2studio.installer.internal.config.E2InstallExtraFeature;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class E2InstallExtraFeatureDeserializer implements JsonDeserializer<List<E2InstallExtraFeature>> {

    @Override
    public List<E2InstallExtraFeature> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<E2InstallExtraFeature> deserializedList = new ArrayList<>();
        // Any JSON that is neither an object nor an array yields an empty list.
        if (json.isJsonObject()) {
            deserializeMap(json, context, deserializedList);
        } else if (json.isJsonArray()) {
            deserializeArray(json, context, deserializedList);
        }

        return deserializedList;
    }

    private void deserializeMap(JsonElement json, JsonDeserializationContext context, List<E2InstallExtraFeature> deserializedList) {
        JsonObject jsonObject = json.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entries : jsonObject.entrySet()) {
            String id = entries.getKey();
            E2InstallExtraFeature deserialized = context.deserialize(entries.getValue(), E2InstallExtraFeature.class);
            if (deserialized != null) {
                // Set after Gson fills the object, so the map key wins over an id field inside the
                // value; {"x": {...}} gives a feature with id x.
                deserialized.setId(id);
                deserializedList.add(deserialized);
            }
        }
    }

    private void deserializeArray(JsonElement json, JsonDeserializationContext context, List<E2InstallExtraFeature> deserializedList) {
        JsonArray jsonArray = json.getAsJsonArray();
        // Array order is kept; elements that deserialize to null are skipped.
        for (JsonElement entries : jsonArray) {
            E2InstallExtraFeature deserialized = context.deserialize(entries, E2InstallExtraFeature.class);
            if (deserialized != null) {
                deserializedList.add(deserialized);
            }
        }
    }

}
