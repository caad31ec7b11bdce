// Stand-in for the host IDE's platform: finds a project's files by name (the host keeps an index; the stand-in walks the project
// folder).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class FilenameIndex {
  private FilenameIndex() { }

  /** The files of the project's folder with that name, within the scope. */
  public static VirtualFile[] getVirtualFilesByName(Project project, String name, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    if (project.getBasePath() == null) return VirtualFile.EMPTY_ARRAY;
    try (Stream<Path> paths = Files.walk(Paths.get(project.getBasePath()))) {
      paths.filter(p -> p.getFileName() != null && p.getFileName().toString().equals(name) && Files.isRegularFile(p))
        .sorted()
        .forEach(p -> {
          VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(p);
          if (file != null && scope.contains(file)) result.add(file);
        });
    }
    catch (IOException | java.io.UncheckedIOException ignored) { }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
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
