// Stand-in for the host IDE's platform: the application's simple named values (kept while the program runs).
package com.intellij.ide.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesComponent {
  private static final PropertiesComponent ourInstance = new PropertiesComponent();
  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  public static PropertiesComponent getInstance() { return ourInstance; }

  /** The project's values (kept with the application's here). */
  public static PropertiesComponent getInstance(com.intellij.openapi.project.Project project) { return ourInstance; }

  public String getValue(String name) { return myValues.get(name); }

  public void setValue(String name, String value) {
    if (value == null) myValues.remove(name); else myValues.put(name, value);
  }

  /** Keeps the value, or drops the key when the value is the default (a null default: always kept). */
  public void setValue(String name, String value, String defaultValue) {
    if (value == null || value.equals(defaultValue)) unsetValue(name); else setValue(name, value);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    String value = myValues.get(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public void setValue(String name, boolean value) { myValues.put(name, String.valueOf(value)); }

  /** Keeps the value, or drops the key when the value is the default (getBoolean then gives the default back). */
  public void setValue(String name, boolean value, boolean defaultValue) {
    if (value == defaultValue) unsetValue(name);
    else setValue(name, value);
  }

  public void unsetValue(String name) { myValues.remove(name); }
}
