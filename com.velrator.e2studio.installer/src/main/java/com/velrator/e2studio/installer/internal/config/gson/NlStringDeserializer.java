/*
 * Gson deserializer for localised strings: from a JSON object keyed by locale it returns the
 * string for the current platform locale, failing that the string for its language, and otherwise
 * null.
 */
package com.velrator.e2studio.installer.internal.config.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.eclipse.core.runtime.Platform;

public class NlStringDeserializer implements JsonDeserializer<String> {

  @Override
  public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      if (json.isJsonObject()) {
          JsonObject obj = json.getAsJsonObject();
          // For "ja_JP" the keys "ja_JP" and then "ja" are tried; for "fr" only "fr" is tried.
          for (String locale : getLocaleVarients()) {
              if (obj.has(locale)) {
                  // getAsString needs a primitive; a nested object or array under the matching key
                  // makes it throw.
                  return obj.get(locale).getAsString();
              }
          }
      } else {
          // Anything but an object, such as a plain string, gives null, so the matching plain
          // field is used instead.
          return null;
      }

      return null;
  }

  private String[] getLocaleVarients() {
      String currentLocale = Platform.getNL();
      if (currentLocale.contains("_")) {
          return new String[] { currentLocale, currentLocale.split("_")[0] };
      }
      return new String[] { currentLocale };
  }

}
