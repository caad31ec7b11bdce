// Stand-in for the host IDE's platform: what every inspection is in a profile; here only the short name an inspection class is known by.
package com.intellij.codeInspection;

public abstract class InspectionProfileEntry {
  /** The inspection class's simple name without "Inspection" at its end (the default short name). */
  public static String getShortName(String className) {
    return className.endsWith("Inspection") ? className.substring(0, className.length() - "Inspection".length()) : className;
  }
}
