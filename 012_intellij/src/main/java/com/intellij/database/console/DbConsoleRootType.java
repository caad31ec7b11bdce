package com.intellij.database.console;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root of the database consoles' files among the scratch files: {@code consoles/db/<data source id>/...} under
 * the config folder, one folder per data source.
 */
public final class DbConsoleRootType {
  public static final String ROOT_PATH = "consoles/db";

  private DbConsoleRootType() {
  }

  public static @NotNull String getRootPath() {
    // System-independent, so it compares with the '/' paths of virtual files.
    return FileUtil.toSystemIndependentName(new File(PathManager.getConfigPath(), ROOT_PATH).getPath());
  }

  public static boolean isConsoleFile(@Nullable VirtualFile file) {
    // Strict: the root folder itself is not a console file.
    return file != null && FileUtil.isAncestor(getRootPath(), file.getPath(), true);
  }

  /**
   * The data source whose folder holds the console file, or null.
   */
  public static @Nullable DbDataSource getDataSource(@NotNull Project project, @Nullable VirtualFile file) {
    if (!isConsoleFile(file)) return null;
    String relative = FileUtil.toSystemIndependentName(FileUtil.getRelativePath(getRootPath(), file.getPath(), '/'));
    int slash = relative.indexOf('/');
    // For example consoles/db/abc/q.sql gives id abc; a file directly under the root gives its
    // whole name as the id.
    String id = slash < 0 ? relative : relative.substring(0, slash);
    // An empty id gives null without a lookup.
    return id.isEmpty() ? null : DbPsiFacade.getInstance(project).findDataSource(id);
  }
}
