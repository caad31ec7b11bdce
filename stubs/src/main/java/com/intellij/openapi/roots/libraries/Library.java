// Stand-in for the host IDE's platform: a library of a project (named files it adds to the project).
package com.intellij.openapi.roots.libraries;

public interface Library {
  String getName();
}
