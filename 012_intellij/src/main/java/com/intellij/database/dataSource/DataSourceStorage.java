package com.intellij.database.dataSource;

import com.intellij.openapi.project.Project;
import com.intellij.project.ProjectKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data sources of a project (or the global ones): where their files live.
 */
public class DataSourceStorage {
  private static final String STORAGE_DIR = "dataSources";

  /**
   * The folder that holds the project's data source files (models and sources, {@code .idea/dataSources}); null for a project
   * that keeps no settings folder.
   */
  @Nullable
  public static String getStorageDir(@NotNull Project project) {
    if (!ProjectKt.isDirectoryBased(project)) return null;
    return ProjectKt.getStateStore(project).getStorageManager().expandMacros(STORAGE_DIR);
  }
}
