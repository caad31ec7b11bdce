// Stand-in for the host IDE's platform: finds a project's files by file type (the host keeps an index; the stand-in walks the
// project's content as ProjectFileIndex gives it).
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class FileTypeIndex {
  private FileTypeIndex() { }

  /** The files of the scope's project of the file type, within the scope. */
  public static Collection<VirtualFile> getFiles(FileType fileType, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    Project project = scope.getProject();
    if (project == null) return result;
    for (VirtualFile file : ProjectFileIndex.getInstance(project).getContentFiles()) {
      if (!file.isDirectory() && file.getFileType() == fileType && scope.contains(file)) result.add(file);
    }
    // Path order is this stub's; the host's index promises none.
    result.sort(Comparator.comparing(VirtualFile::getPath));
    return result;
  }

  public static boolean containsFileOfType(FileType fileType, GlobalSearchScope scope) { return !getFiles(fileType, scope).isEmpty(); }
}
