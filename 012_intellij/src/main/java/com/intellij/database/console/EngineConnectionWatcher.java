package com.intellij.database.console;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.util.Alarm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Watches an engine's connection: when the data source closes idle connections (auto-close), the engine's connection is
 * closed once nothing has run on it for the data source's timeout (the next statement connects anew); when the data source
 * keeps its connections alive, the connection gets the keep-alive query once nothing has run on it for the keep-alive
 * timeout (again after each such query). Each connection and each statement restarts the waits.
 */
class EngineConnectionWatcher {
  private final Project myProject;
  private final LocalDataSource myDataSource;
  private final JdbcEngine myEngine;
  private final Alarm myAlarm;
  private ConnectionTimerLauncher myKeepAlive;

  EngineConnectionWatcher(@NotNull Project project, @NotNull LocalDataSource dataSource, @NotNull JdbcEngine engine) {
    myProject = project;
    myDataSource = dataSource;
    myEngine = engine;
    // Runs on a pooled thread; the requests are tied to the project's lifetime.
    myAlarm = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, project);
  }

  /**
   * The engine connected (null: it did not): the keep-alive timer watches the new connection, and the waits start.
   */
  synchronized void connected(@Nullable DatabaseConnection connection) {
    // The old timer is stopped first, so the watcher keeps at most one.
    stop();
    if (connection != null) myKeepAlive = new ConnectionTimerLauncher(myProject, myDataSource, connection, new KeepAliveActionDescriptor());
    restart();
  }

  /**
   * Starts the waits anew (auto-close when the data source has it on; keep-alive when it is enabled).
   */
  synchronized void restart() {
    // The keep-alive is relaunched even when auto-close is off.
    if (myKeepAlive != null) myKeepAlive.launch();
    // Only the latest auto-close wait stays pending.
    myAlarm.cancelAllRequests();
    if (!myDataSource.isAutoClose()) return;
    myAlarm.addRequest(() -> {
      // The connection may already be gone when the wait ends.
      if (myEngine.getCurrentConnection() != null) myEngine.releaseConnection();
    }, myDataSource.getAutoCloseTimeout() * 1000L);
  }

  /**
   * The engine's connection is closed: no keep-alive query runs on it any more.
   */
  synchronized void stop() {
    if (myKeepAlive != null) myKeepAlive.stop();
    myKeepAlive = null;
  }
}
