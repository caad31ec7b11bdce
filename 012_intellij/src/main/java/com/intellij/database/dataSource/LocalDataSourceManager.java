package com.intellij.database.dataSource;

import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasModel;
import com.intellij.database.psi.BasicDataSourceManager;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.openapi.project.Project;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's local data sources: those of its data source storage ({@code dataSources.xml}), each with the model its last
 * refresh wrote ({@code dataSources/UUID.dbmodel.xml}, read when the data source is listed without a model). What the storage tells of
 * its data sources is passed on to the listeners of the data source managers.
 */
public class LocalDataSourceManager extends BasicDataSourceManager<LocalDataSource> {
  private final Project myProject;

  public LocalDataSourceManager(@NotNull Project project) {
    myProject = project;
    project.getMessageBus().connect(project).subscribe(DataSourceStorage.TOPIC, new DataSourceStorage.Listener() {
      @Override
      public void dataSourceAdded(@NotNull DasDataSource dataSource) {
        // Data sources of the storage that aren't local are ignored.
        if (dataSource instanceof LocalDataSource) publisher().dataSourceAdded(LocalDataSourceManager.this, (LocalDataSource)dataSource);
      }

      @Override
      public void dataSourceRemoved(@NotNull DasDataSource dataSource) {
        if (dataSource instanceof LocalDataSource) publisher().dataSourceRemoved(LocalDataSourceManager.this, (LocalDataSource)dataSource);
      }

      @Override
      public void dataSourceChanged(@Nullable DasDataSource dataSource) {
        // A change is always passed on, with null when it concerns no local data source.
        publisher().dataSourceChanged(LocalDataSourceManager.this, dataSource instanceof LocalDataSource ? (LocalDataSource)dataSource : null);
      }
    });
  }

  /**
   * The project's manager of local data sources (the one registered among the data source managers).
   */
  public static LocalDataSourceManager getInstance(@NotNull Project project) {
    return ContainerUtil.findInstance(DataSourceManager.getManagers(project), LocalDataSourceManager.class);
  }

  @Override
  public @NotNull List<LocalDataSource> getDataSources() {
    List<LocalDataSource> dataSources = DataSourceStorage.getProjectStorage(myProject).getDataSources();
    for (LocalDataSource dataSource : dataSources) {
      // Models are read lazily, only for data sources whose model has no roots. They are read
      // again on each call until one is found.
      if (dataSource.getModel().getModelRoots().isEmpty()) readModel(dataSource);
    }
    return dataSources;
  }

  /**
   * Adds the data source to the storage of its level (the project's, or the global one).
   */
  public void addDataSource(@NotNull LocalDataSource dataSource) {
    // A global data source goes to the storage for a null project, which is the global one.
    DataSourceStorage.getProjectStorage(dataSource.isGlobal() ? null : myProject).addDataSource(dataSource);
  }

  /**
   * Tells the listeners that the data source's settings changed.
   */
  public void fireDataSourceUpdated(@NotNull LocalDataSource dataSource) {
    // Goes through the storage topic, so the listener above re-publishes it to the managers'
    // listeners.
    myProject.getMessageBus().syncPublisher(DataSourceStorage.TOPIC).dataSourceChanged(dataSource);
  }

  @Override
  public void renameDataSource(@NotNull LocalDataSource dataSource, @NotNull String name) {
    dataSource.setName(name);
    // Published straight to the managers' listeners, not through the storage topic.
    publisher().dataSourceChanged(this, dataSource);
  }

  @Override
  public @Nullable SqlLanguageDialect getSqlDialect(@NotNull LocalDataSource dataSource) {
    return DbSqlUtil.getSqlDialect(dataSource);
  }

  @Override
  public @Nullable DatabaseDialectEx getDatabaseDialect(@NotNull LocalDataSource dataSource) {
    return DbImplUtil.guessDatabaseDialect(dataSource.getDbms());
  }

  private @NotNull Listener publisher() {
    return myProject.getMessageBus().syncPublisher(TOPIC);
  }

  private void readModel(@NotNull LocalDataSource dataSource) {
    try {
      DasModel model = DataSourceStorage.readModel(myProject, dataSource);
      // No stored model leaves the data source unchanged, and it is tried again at the next
      // listing.
      if (model == null) return;
      dataSource.setModel(model);
      // Loading is cleared only once a model has been read.
      dataSource.setLoading(false);
    }
    catch (IOException e) {
      // Thrown unchecked, so one unreadable model ends the whole getDataSources call.
      throw new UncheckedIOException("Cannot read the model of " + dataSource.getName(), e);
    }
  }
}
