// Stand-in for the host IDE's platform: a project's roots (its content is the project's folder).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

public final class ProjectRootManager {
  private final Project myProject;

  private ProjectRootManager(Project project) { myProject = project; }

  public static ProjectRootManager getInstance(Project project) { return new ProjectRootManager(project); }

  public ProjectFileIndex getFileIndex() { return ProjectFileIndex.getInstance(myProject); }

  /** The project's content roots: its folder. */
  public com.intellij.openapi.vfs.VirtualFile[] getContentRoots() {
    com.intellij.openapi.vfs.VirtualFile root = myProject.getBasePath() == null ? null
      : com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(myProject.getBasePath());
    return root == null ? com.intellij.openapi.vfs.VirtualFile.EMPTY_ARRAY : new com.intellij.openapi.vfs.VirtualFile[]{root};
  }
}
