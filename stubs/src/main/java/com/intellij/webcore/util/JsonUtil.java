// Stand-in for the host IDE's web core: helpers reading JSON with Gson.
package com.intellij.webcore.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonUtil {
  private JsonUtil() { }

  /** The next value when it is a string (or number or boolean, as text); any other value is skipped and null returned. */
  public static String nextStringOrSkip(JsonReader reader) throws IOException {
    JsonToken token = reader.peek();
    if (token == JsonToken.STRING || token == JsonToken.NUMBER) return reader.nextString();
    if (token == JsonToken.BOOLEAN) return Boolean.toString(reader.nextBoolean());
    reader.skipValue();
    return null;
  }

  /** Of the next value, an object, the string child of that name (the rest skipped); else the default. */
  public static String getChildAsString(JsonReader reader, String name, String defaultValue) throws IOException {
    if (reader.peek() != JsonToken.BEGIN_OBJECT) {
      reader.skipValue();
      return defaultValue;
    }
    String result = defaultValue;
    reader.beginObject();
    while (reader.hasNext()) {
      if (name.equals(reader.nextName())) {
        String value = nextStringOrSkip(reader);
        if (value != null) result = value;
      }
      else {
        reader.skipValue();
      }
    }
    reader.endObject();
    return result;
  }

  public static String getChildAsString(JsonObject parent, String name) {
    JsonElement child = parent.get(name);
    return child instanceof JsonPrimitive ? child.getAsString() : null;
  }

  /** The strings of an array (other items skipped); null for anything but an array. */
  public static List<String> getAsStringList(JsonElement element) {
    if (!(element instanceof JsonArray)) return null;
    List<String> result = new ArrayList<>();
    for (JsonElement item : (JsonArray)element) {
      if (item instanceof JsonPrimitive) result.add(item.getAsString());
    }
    return result;
  }

  public static List<String> getChildAsStringList(JsonObject parent, String name) {
    return getAsStringList(parent.get(name));
  }
}
