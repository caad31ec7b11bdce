// Stand-in for the host IDE's platform: base of the inspections that check one file.
package com.intellij.codeInspection;

public abstract class LocalInspectionTool {
  /** The class name without "Inspection". */
  public String getShortName() {
    String name = getClass().getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }

  /** The id that suppression comments name. */
  public String getID() { return getShortName(); }
}
