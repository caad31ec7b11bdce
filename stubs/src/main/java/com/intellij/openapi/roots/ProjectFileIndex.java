// Stand-in for the host IDE's platform: the files of a project: everything under its base folder but hidden entries and build output.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.ProjectFileIndexImpl;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public interface ProjectFileIndex {
  static ProjectFileIndex getInstance(Project project) { return new ProjectFileIndexImpl(project); }

  /** The project's index, asked for the older way (ProjectFileIndex.SERVICE.getInstance). */
  final class SERVICE {
    private SERVICE() { }

    public static ProjectFileIndex getInstance(Project project) { return ProjectFileIndex.getInstance(project); }
  }

  boolean iterateContent(ContentIterator processor);
  boolean isInContent(VirtualFile file);
  /** The files (not folders) of the project. */
  List<VirtualFile> getContentFiles();
  /** The files the indexes cover: the content's, then those of the libraries the registered providers give the project
   *  (additionalLibraryRootsProvider), less their excluded roots and the files their conditions exclude. */
  List<VirtualFile> getIndexableFiles();
  VirtualFile getContentRoot();

  /** The content root holding the file (the project's folder); with honorExclusion, none for an excluded file (node_modules, build output). */
  default VirtualFile getContentRootForFile(VirtualFile file, boolean honorExclusion) {
    VirtualFile root = getContentRoot();
    if (root == null || file == null) return null;
    if (honorExclusion) return isInContent(file) ? root : null;
    for (VirtualFile f = file; f != null; f = f.getParent()) if (f.equals(root)) return root;
    return null;
  }

  /** The project's files are all content here: none is in a library (the libraries' files are only indexed, getIndexableFiles). */
  default boolean isInLibrary(VirtualFile file) { return false; }
  /**
   * Follows isInLibrary here; in IntelliJ it is a narrower test: only a library's source files
   * count.
   */
  default boolean isInLibrarySource(VirtualFile file) { return isInLibrary(file); }

  /** The module whose content holds the file (with honorExclusion, not for an excluded file), or null. */
  com.intellij.openapi.module.Module getModuleForFile(VirtualFile file, boolean honorExclusion);

  default com.intellij.openapi.module.Module getModuleForFile(VirtualFile file) { return getModuleForFile(file, true); }

  /** The content root holding the file, honouring exclusion. */
  default VirtualFile getContentRootForFile(VirtualFile file) { return getContentRootForFile(file, true); }

  /** The library and SDK entries that bring the file in: none, the project has no libraries here. */
  default List<OrderEntry> getOrderEntriesForFile(VirtualFile file) { return List.of(); }

  /** The source root holding the file: the content root. */
  default VirtualFile getSourceRootForFile(VirtualFile file) { return getContentRootForFile(file, true); }
}
