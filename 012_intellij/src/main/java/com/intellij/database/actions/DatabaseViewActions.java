package com.intellij.database.actions;

import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.view.DatabaseView;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The database view's actions: what they find in an action's event (the project's database facade, the group of the selection)
 * and how a new data source joins the project.
 */
public final class DatabaseViewActions {
  private DatabaseViewActions() {
  }

  /** Makes a new data source part of the project (the facade's). */
  public interface DataSourceFactory {
    void create(@NotNull DbPsiFacade facade, @NotNull DataSourceManager<?> manager, @NotNull LocalDataSource dataSource);
  }

  /** Adds the data source to the project's data sources (kept in its .idea/dataSources.xml). */
  public static final DataSourceFactory ADD_TO_PROJECT =
    (facade, manager, dataSource) -> DataSourceStorage.getProjectStorage(facade.getProject()).addDataSource(dataSource);

  /** The database facade of the event's project; null without a project. */
  public static @Nullable DbPsiFacade getDbFacade(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // A facade exists for every project, so only a missing project gives null.
    return project == null ? null : DbPsiFacade.getInstance(project);
  }

  /** The group of the first data source selected in the database view; null when none or it has no group. */
  public static @Nullable String getDbGroupName(@NotNull AnActionEvent e) {
    // Selected nodes that are not data sources, or have no local data source behind them, map to
    // null.
    LocalDataSource dataSource = DatabaseView.getSelectedElements(e.getDataContext(), node -> node instanceof DbDataSource
                                                                                             ? DbImplUtil.getMaybeLocalDataSource((DbDataSource)node)
                                                                                             : null).first();
    return dataSource == null ? null : dataSource.getGroupName();
  }

  /** "Data Source from URL" of the database view's New group: the data source joins the project. */
  public static class AddDataSourceFromUrlToProject extends AddDataSourceFromUrl {
    public AddDataSourceFromUrlToProject() {
      // A data source from a URL always joins the project through ADD_TO_PROJECT.
      super(ADD_TO_PROJECT);
    }
  }
}
