package com.intellij.database.console;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.util.Alarm;

import org.jetbrains.annotations.NotNull;

/**
 * Watches an engine's connection: when the data source closes idle connections (auto-close), the engine's connection is
 * closed once nothing has run on it for the data source's timeout (the next statement connects anew). Each connection and each statement restarts
 * the wait.
 */
class EngineConnectionWatcher {
  private final LocalDataSource myDataSource;
  private final JdbcEngine myEngine;
  private final Alarm myAlarm;

  EngineConnectionWatcher(@NotNull Project project, @NotNull LocalDataSource dataSource, @NotNull JdbcEngine engine) {
    myDataSource = dataSource;
    myEngine = engine;
    myAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, project);
  }

  /**
   * Starts the wait anew (when the data source has auto-close on).
   */
  void restart() {
    myAlarm.cancelAllRequests();
    if (!myDataSource.isAutoClose()) return;
    myAlarm.addRequest(() -> {
      if (myEngine.getCurrentConnection() != null) myEngine.releaseConnection();
    }, myDataSource.getAutoCloseTimeout() * 1000L);
  }
}
