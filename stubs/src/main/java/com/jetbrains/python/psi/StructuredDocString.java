// Stand-in for the IDE's Python plug-in: the fields of a doc string in reStructuredText (:param x:, :type x: T, :rtype: T) or
// Epytext (@type x: T) form.
package com.jetbrains.python.psi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StructuredDocString {
  private static final Pattern FIELD = Pattern.compile("^\\s*[:@](\\w+)(?:\\s+([*\\w]+))?\\s*:\\s*(.*?)\\s*$", Pattern.MULTILINE);
  private final String myText;

  public StructuredDocString(String text) { myText = text; }

  /** The type the doc string gives the parameter, or null. */
  public String getParamType(String name) { return field("type", name); }

  public String getReturnType() { return field("rtype", null); }

  private String field(String tag, String name) {
    Matcher m = FIELD.matcher(myText);
    while (m.find()) {
      if (tag.equals(m.group(1)) && (name == null ? m.group(2) == null : name.equals(m.group(2)))) return m.group(3);
    }
    return null;
  }
}
