package com.intellij.lang.javascript.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Project-level lookups for JavaScript files. */
public final class JSProjectUtil {
  private JSProjectUtil() {
  }

  /** Whether the element's file belongs to a library rather than to the project's own content. */
  public static boolean isInLibrary(@NotNull com.intellij.psi.PsiElement element) {
    com.intellij.psi.PsiFile file = element.getContainingFile();
    VirtualFile vFile = file == null ? null : file.getVirtualFile();
    // A file with no virtual file, such as one held only in memory, counts as not in a library.
    return vFile != null && ProjectFileIndex.getInstance(element.getProject()).isInLibrary(vFile);
  }

  /**
   * The first file of one of the names in the context file's folder or a folder above it, up to the content root the context
   * file is under (or the file system's root when it is under none).
   */
  @Nullable
  public static VirtualFile findFileUpToContentRoot(@NotNull Project project, @NotNull VirtualFile contextFile, @NotNull String... fileNames) {
    VirtualFile contentRoot = ProjectFileIndex.getInstance(project).getContentRootForFile(contextFile);
    // A folder given as context is searched itself.
    VirtualFile dir = contextFile.isDirectory() ? contextFile : contextFile.getParent();
    while (dir != null) {
      // Every name is tried in one folder before moving up, so a nearer folder wins over the order
      // of the names.
      for (String name : fileNames) {
        VirtualFile file = dir.findChild(name);
        // A folder that has one of the names is skipped.
        if (file != null && !file.isDirectory()) return file;
      }
      // Tested after the folder's own search, so the content root is searched too. A null root
      // never matches, and the walk then goes up to the file system's root.
      if (dir.equals(contentRoot)) break;
      dir = dir.getParent();
    }
    return null;
  }
}
