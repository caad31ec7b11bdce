// Stand-in for the host IDE's JSON plug-in: an object: its properties in order, found by name.
package com.intellij.json.psi;

import java.util.List;

public interface JsonObject extends JsonValue {
  List<JsonProperty> getPropertyList();

  /** The first property of the name, or null. */
  JsonProperty findProperty(String name);
}
