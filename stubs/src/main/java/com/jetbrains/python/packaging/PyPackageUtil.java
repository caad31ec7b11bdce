// Stand-in for the IDE's Python plug-in: helpers over installed packages.
package com.jetbrains.python.packaging;

import java.util.List;
import java.util.Locale;

public final class PyPackageUtil {
  private PyPackageUtil() { }

  /** The package of the name (compared as package names are: case, "-", "_" and "." alike), or null. */
  public static PyPackage findPackage(List<PyPackage> packages, String name) {
    for (PyPackage pkg : packages) if (normalize(pkg.getName()).equals(normalize(name))) return pkg;
    return null;
  }

  private static String normalize(String name) { return name.toLowerCase(Locale.ROOT).replaceAll("[-_.]+", "-"); }
}
