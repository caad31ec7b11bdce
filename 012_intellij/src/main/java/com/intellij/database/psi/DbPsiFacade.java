package com.intellij.database.psi;

import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's data sources as elements; a project service.
 */
public abstract class DbPsiFacade {
  public static DbPsiFacade getInstance(@NotNull Project project) {
    return project.getService(DbPsiFacade.class);
  }

  public abstract @NotNull List<DbDataSource> getDataSources();

  /**
   * The data source of the unique id (or, failing that, of the name), or null.
   */
  public abstract @Nullable DbDataSource findDataSource(@Nullable String uniqueIdOrName);

  /**
   * The data source whose model holds the object, or null.
   */
  public abstract @Nullable DbDataSource findDataSource(@Nullable com.intellij.database.model.DasObject object);
}
