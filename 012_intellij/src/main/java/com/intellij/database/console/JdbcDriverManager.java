package com.intellij.database.console;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.openapi.util.SimpleModificationTracker;

import java.sql.Driver;
import java.util.List;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A project's JDBC drivers: one loaded driver per data source and run configuration (its classpath, VM options and SSH
 * tunnel), released when the data source goes or its sessions end. Its count grows when drivers come and go.
 */
public abstract class JdbcDriverManager extends SimpleModificationTracker {
  protected static final Logger LOG = Logger.getInstance(JdbcDriverManager.class);

  /**
   * There is one instance per project (a project service).
   */
  public static @NotNull JdbcDriverManager getDriverManager(@NotNull Project project) {
    return ServiceManager.getService(project, JdbcDriverManager.class);
  }

  public abstract ModificationTracker getModificationTracker();

  public abstract Project getProject();

  /**
   * An active configuration of the data source that the credentials allow sharing, else a new one.
   */
  public abstract @NotNull ConsoleRunConfiguration getDefaultRunConfiguration(@NotNull LocalDataSource dataSource,
                                                                              @Nullable DatabaseCredentials credentialsStore);

  /**
   * The configurations whose driver for the data source is running; the list is empty when none
   * is.
   */
  public abstract List<ConsoleRunConfiguration> getActiveConfigurations(@NotNull LocalDataSource dataSource);

  /**
   * The driver of the data source, loaded under the run configuration (started when not running yet).
   */
  public abstract Driver getDriver(@NotNull LocalDataSource dataSource, @NotNull ConsoleRunConfiguration runConfiguration) throws Exception;

  /**
   * Stops the configuration's driver (all of the data source's for null); done when the future is.
   */
  public abstract @NotNull Future<?> releaseDriver(@NotNull LocalDataSource dataSource, @Nullable ConsoleRunConfiguration runConfiguration);

  /**
   * The listener is removed when parentDisposable is disposed.
   */
  public abstract void addModificationTrackerListener(ModificationTrackerListener<JdbcDriverManager> listener, Disposable parentDisposable);

  /**
   * The local port of the data source's SSH tunnel, or null without one.
   */
  public abstract @Nullable Integer getLocalPort(@NotNull LocalDataSource dataSource);
}
