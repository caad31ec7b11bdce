// Stand-in for the host IDE's JSON plug-in: a string, number, boolean or null.
package com.intellij.json.psi;

public interface JsonLiteral extends JsonValue {
}
