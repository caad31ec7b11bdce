// Stand-in for the host IDE's platform: an SDK (here: a language interpreter), known by its home path.
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  String getHomePath();
}
