// Stand-in for the host IDE's JSON plug-in: a string: its value is its text without the quotes, escapes resolved.
package com.intellij.json.psi;

public interface JsonStringLiteral extends JsonLiteral {
  String getValue();
}
