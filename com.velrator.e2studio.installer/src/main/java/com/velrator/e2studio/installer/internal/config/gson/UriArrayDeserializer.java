/*
 * Reads a JSON array of strings into a URI array, skipping entries that are not strings or do not
 * form a valid URI, so one bad entry does not fail the whole list.
 */
package com.velrator.e2studio.installer.internal.config.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class UriArrayDeserializer implements JsonDeserializer<URI[]> {

    @Override
    public URI[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<URI> deserializedList = new ArrayList<>();
        // Anything but an array yields an empty array rather than null.
        if (json.isJsonArray()) {
            JsonArray jsonArray = json.getAsJsonArray();
            for (JsonElement entries : jsonArray) {
                try {
                    // URI.create throws for malformed text, and getAsString throws for
                    // non-primitive elements such as JSON null; both are caught so only that entry
                    // is dropped.
                    deserializedList.add(URI.create(entries.getAsString()));
                } catch (Exception e) {
                    // invalid entries are skipped
                }
            }
        }

        return deserializedList.toArray(new URI[deserializedList.size()]);
    }
}
