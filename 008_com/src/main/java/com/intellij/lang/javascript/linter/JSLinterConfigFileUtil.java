package com.intellij.lang.javascript.linter;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finding linters' config files.
 */
public final class JSLinterConfigFileUtil {
  private JSLinterConfigFileUtil() {
  }

  /** The one config file of the names found in the project's content roots (at their top); null for none or more than one. */
  @Nullable
  public static VirtualFile findDistinctConfigInContentRoots(@NotNull Project project, @NotNull List<String> fileNames) {
    // Only the top of each content root is looked at, not its subfolders.
    VirtualFile found = null;
    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
      for (String name : fileNames) {
        VirtualFile file = root.findChild(name);
        // A folder bearing a config file's name does not count.
        if (file == null || file.isDirectory()) continue;
        // Meeting the same file again, say through a repeated name, is no conflict. A second,
        // different file makes the answer null at once.
        if (found != null && !found.equals(file)) return null;
        found = file;
      }
    }
    return found;
  }

  /** The local file of the path, or null for an empty path or none there. */
  @Nullable
  public static VirtualFile findLocalFileByPath(@NotNull String path) {
    if (StringUtil.isEmptyOrSpaces(path)) return null;
    // Backslashes become forward slashes first, the form the local file system looks up.
    return LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(path));
  }
}
