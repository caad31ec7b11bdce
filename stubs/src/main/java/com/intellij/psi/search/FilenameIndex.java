// Stand-in for the host IDE's platform: finds a project's files by name (the host keeps an index; the stand-in walks the project's
// content, as ProjectFileIndex gives it: hidden entries and build output left out).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class FilenameIndex {
  private FilenameIndex() { }

  /** The files of the project's folder with that name, within the scope. */
  public static java.util.Collection<VirtualFile> getVirtualFilesByName(Project project, String name, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : ProjectFileIndex.getInstance(project).getContentFiles()) {
      if (file.getName().equals(name) && scope.contains(file)) result.add(file);
    }
    // Path order is this stub's; the host's index promises none.
    result.sort(Comparator.comparing(VirtualFile::getPath));
    return result;
  }

  public static PsiFile[] getFilesByName(Project project, String name, GlobalSearchScope scope) {
    List<PsiFile> result = new ArrayList<>();
    for (VirtualFile file : getVirtualFilesByName(project, name, scope)) {
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      if (psiFile != null) result.add(psiFile);
    }
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }
}
