// Stand-in for the coverage plug-in's data: the classes (files) of a coverage run, by name.
package com.intellij.rt.coverage.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectData {
  private final Map<String, ClassData> myClasses = new LinkedHashMap<>();

  public ClassData getOrCreateClassData(String name) { return myClasses.computeIfAbsent(name, ClassData::new); }

  public ClassData getClassData(String name) { return myClasses.get(name); }

  /** The classes in the order they were made. */
  public Map<String, ClassData> getClasses() { return myClasses; }
}
