// Stand-in for the host IDE's JSON plug-in: a JSON value (object, array, literal).
package com.intellij.json.psi;

public interface JsonValue extends JsonElement {
}
