// Stand-in for the host IDE's platform: the files of a project: everything under its base folder but hidden entries and build output.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.ProjectFileIndexImpl;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public interface ProjectFileIndex {
  static ProjectFileIndex getInstance(Project project) { return new ProjectFileIndexImpl(project); }

  boolean iterateContent(ContentIterator processor);
  boolean isInContent(VirtualFile file);
  /** The files (not folders) of the project. */
  List<VirtualFile> getContentFiles();
  VirtualFile getContentRoot();
}
