package com.intellij.database.util;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * What a synchronization of a data source reads: its database, in its project.
 */
public final class LoaderContext {
  private final Project myProject;
  private final LocalDataSource myDataSource;

  /**
   * This is private, so contexts come only from the factory methods, such as loadAll.
   */
  private LoaderContext(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    myProject = project;
    myDataSource = dataSource;
  }

  /** Everything of the data source's scope. */
  @NotNull
  public static LoaderContext loadAll(@NotNull Project project, @NotNull LocalDataSource dataSource) {
    // No narrowing is kept, so the context covers the whole data source.
    return new LoaderContext(project, dataSource);
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public LocalDataSource getDataSource() {
    return myDataSource;
  }
}
