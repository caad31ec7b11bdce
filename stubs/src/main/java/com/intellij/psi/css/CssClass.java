// Stand-in for the host's CSS support: a class selector (".name") of a style sheet.
package com.intellij.psi.css;

public interface CssClass extends CssNamedElement {
  /** The name as a JavaScript identifier: "btn-primary" is "btnPrimary". */
  static String kebabToCamelCase(String name) {
    StringBuilder result = new StringBuilder();
    boolean upper = false;
    for (char c : name.toCharArray()) {
      if (c == '-') { upper = result.length() > 0; continue; }
      result.append(upper ? Character.toUpperCase(c) : c);
      upper = false;
    }
    return result.toString();
  }
}
