// Stand-in for the IDE's Python plug-in: a package installed in an interpreter.
package com.jetbrains.python.packaging;

public class PyPackage {
  private final String myName;
  private final String myVersion;

  public PyPackage(String name, String version) {
    myName = name;
    myVersion = version;
  }

  public String getName() { return myName; }

  public String getVersion() { return myVersion; }

  @Override public String toString() { return myName + " " + myVersion; }
}
