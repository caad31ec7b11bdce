// Stand-in for the host IDE's platform: where a project keeps its settings.
package com.intellij.project;

import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectKt {
  private ProjectKt() { }

  /** The settings folder (.idea) of a project whose folder is the given one, null when it has none. */
  public static VirtualFile getProjectStoreDirectory(VirtualFile file) {
    VirtualFile store = file.findChild(".idea");
    return store != null && store.isDirectory() ? store : null;
  }
}
