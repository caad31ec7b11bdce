// Stand-in for the host IDE's JSON plug-in: a JSON schema (or a part of one), read with Gson: type, description, properties,
// items, enum values and local "$ref"s ("#/definitions/x").
package com.jetbrains.jsonSchema.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.json.pointer.JsonPointerPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonSchemaObject {
  private final JsonObject myJson;
  private final JsonObject myRoot;

  public JsonSchemaObject(JsonObject json, JsonObject root) {
    myJson = json;
    myRoot = root;
  }

  public static JsonSchemaObject createRoot(JsonObject root) { return new JsonSchemaObject(root, root); }

  /** This part with a "$ref" followed (in the same document). */
  private JsonObject json() {
    JsonObject json = myJson;
    for (int i = 0; i < 16 && json.has("$ref") && json.get("$ref").getAsString().startsWith("#/"); i++) {
      JsonElement target = myRoot;
      for (String step : json.get("$ref").getAsString().substring(2).split("/")) {
        target = target != null && target.isJsonObject() ? target.getAsJsonObject().get(step) : null;
      }
      if (target == null || !target.isJsonObject()) break;
      json = target.getAsJsonObject();
    }
    return json;
  }

  public String getType() {
    JsonElement type = json().get("type");
    return type != null && type.isJsonPrimitive() ? type.getAsString() : null;
  }

  public String getDescription() {
    JsonElement description = json().get("description");
    return description != null && description.isJsonPrimitive() ? description.getAsString() : null;
  }

  public Map<String, JsonSchemaObject> getProperties() {
    JsonElement properties = json().get("properties");
    if (properties == null || !properties.isJsonObject()) return Collections.emptyMap();
    Map<String, JsonSchemaObject> result = new LinkedHashMap<>();
    for (Map.Entry<String, JsonElement> entry : properties.getAsJsonObject().entrySet()) {
      if (entry.getValue().isJsonObject()) result.put(entry.getKey(), new JsonSchemaObject(entry.getValue().getAsJsonObject(), myRoot));
    }
    return result;
  }

  public JsonSchemaObject getItemsSchema() {
    JsonElement items = json().get("items");
    return items != null && items.isJsonObject() ? new JsonSchemaObject(items.getAsJsonObject(), myRoot) : null;
  }

  /** The enum's values as JSON text ("\"a\"", "1", "true"). */
  public List<String> getEnum() {
    JsonElement values = json().get("enum");
    if (values == null || !values.isJsonArray()) return Collections.emptyList();
    List<String> result = new ArrayList<>();
    for (JsonElement value : (JsonArray)values) result.add(value.toString());
    return result;
  }

  /** The part of the schema for the position under this one, or null. */
  public JsonSchemaObject resolve(JsonPointerPosition position) {
    JsonSchemaObject current = this;
    for (JsonPointerPosition rest = position; current != null && !rest.isEmpty(); rest = rest.skip(1)) {
      current = rest.isArray(0) ? current.getItemsSchema() : current.getProperties().get(rest.getFirstName());
    }
    return current;
  }
}
