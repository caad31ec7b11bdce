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

  /** Whether the project keeps its settings in a folder (.idea), not in a single project file. */
  public static boolean isDirectoryBased(com.intellij.openapi.project.Project project) {
    // Any project with a base path counts here; the platform asks its store's storage scheme
    // instead.
    return project.getBasePath() != null;
  }

  /** Whether the path is the file that the storage's file spec names in the project's settings folder. */
  public static boolean isEqualToProjectFileStorePath(com.intellij.openapi.project.Project project, String filePath, String storePath) {
    if (!isDirectoryBased(project)) return false;
    return com.intellij.openapi.util.io.FileUtil.filesEqual(new java.io.File(filePath),
                                                            java.nio.file.Paths.get(project.getBasePath(), ".idea", storePath).toFile());
  }

  /** The project's settings store: its .idea folder. */
  public static com.intellij.openapi.components.impl.stores.IProjectStore getStateStore(com.intellij.openapi.project.Project project) {
    return new com.intellij.openapi.components.impl.stores.IProjectStore(java.nio.file.Paths.get(project.getBasePath(), ".idea"));
  }
}
