// Stand-in for the host IDE's JSON plug-in: a property of an object: its name (without the quotes) and its value (null when missing).
package com.intellij.json.psi;

public interface JsonProperty extends JsonElement {
  String getName();

  JsonValue getValue();

  /** The name's string literal. */
  JsonValue getNameElement();
}
