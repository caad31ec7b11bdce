// Stand-in for the host IDE's platform: finds the project a file belongs to; work may name the project to prefer for a file.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.Supplier;

public final class ProjectLocator {
  private ProjectLocator() { }

  /** Computes the value while the file counts as the project's (one project at a time here: it always does). */
  public static <T> T computeWithPreferredProject(VirtualFile file, Project preferredProject, Supplier<T> computable) {
    // Ignores the file and the preferred project and just computes the value, unlike IntelliJ,
    // which counts the file as that project's while computing.
    return computable.get();
  }
}
