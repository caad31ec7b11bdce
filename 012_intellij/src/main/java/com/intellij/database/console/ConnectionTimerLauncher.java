package com.intellij.database.console;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Schedules a timer's action on a connection of a data source: {@link #launch()} runs it after the descriptor's timeout
 * (again and again, as the action launches it anew), while the descriptor says it is enabled.
 */
public class ConnectionTimerLauncher {
  /**
   * One thread serves all launchers, so their actions run one after another; as a daemon it does
   * not keep the JVM alive.
   */
  private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Connection timer");
    thread.setDaemon(true);
    return thread;
  });
  private final Project myProject;
  private final LocalDataSource myDataSource;
  private final ConnectionTimer.ActionDescriptor myDescriptor;
  /**
   * Volatile, as getConnection reads it without the lock.
   */
  private volatile DatabaseConnection myConnection;
  private ScheduledFuture<?> myFuture;

  public ConnectionTimerLauncher(@NotNull Project project, @NotNull LocalDataSource dataSource, @Nullable DatabaseConnection connection,
                                 @NotNull ConnectionTimer.ActionDescriptor descriptor) {
    myProject = project;
    myDataSource = dataSource;
    myConnection = connection;
    myDescriptor = descriptor;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public LocalDataSource getDataSource() {
    return myDataSource;
  }

  /** The connection the action runs on (null once it is closed). */
  @Nullable
  public DatabaseConnection getConnection() {
    return myConnection;
  }

  /** Schedules the action (in place of the one scheduled before), when the descriptor says it is enabled. */
  public synchronized void launch() {
    // cancel(false) does not interrupt an action already running; a launcher keeps at most one
    // scheduled action.
    if (myFuture != null) myFuture.cancel(false);
    myFuture = null;
    // After stop the connection is null, so nothing is scheduled again.
    if (myConnection == null || !myDescriptor.isEnabled(this)) return;
    // A timeout of 300000 runs the action after five minutes.
    myFuture = SCHEDULER.schedule(myDescriptor.action(this), myDescriptor.getTimeout(this), TimeUnit.MILLISECONDS);
  }

  /** The connection closed: nothing runs any more. */
  public synchronized void stop() {
    myConnection = null;
    if (myFuture != null) myFuture.cancel(false);
    myFuture = null;
  }
}
