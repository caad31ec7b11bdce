package com.intellij.database.psi;

import com.intellij.database.model.DasDataSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.openapi.util.SimpleModificationTracker;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's data sources as elements; a project service. Its modification count grows with each change of them.
 */
public abstract class DbPsiFacade extends SimpleModificationTracker {
  /**
   * One instance per project, taken from the project's service container.
   */
  public static DbPsiFacade getInstance(@NotNull Project project) {
    return project.getService(DbPsiFacade.class);
  }

  /**
   * Results built from this list can be checked against getModificationCount() to tell whether
   * they are stale.
   */
  public abstract @NotNull List<DbDataSource> getDataSources();

  /**
   * The data source of the unique id (or, failing that, of the name), or null.
   */
  public abstract @Nullable DbDataSource findDataSource(@Nullable String uniqueIdOrName);

  /**
   * The data source whose model holds the object, or null.
   */
  public abstract @Nullable DbDataSource findDataSource(@Nullable com.intellij.database.model.DasObject object);

  public abstract @NotNull Project getProject();

  /**
   * The manager that lists the data source.
   */
  public abstract @NotNull DataSourceManager<DasDataSource> getDataSourceManager(@NotNull DbDataSource dataSource);

  /**
   * Calls the listener after each change of the data sources, until the parent is disposed.
   */
  public abstract void addModificationTrackerListener(@NotNull ModificationTrackerListener<DbPsiFacade> listener, @NotNull Disposable parent);
}
