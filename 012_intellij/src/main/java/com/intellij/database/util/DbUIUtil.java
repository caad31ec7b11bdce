package com.intellij.database.util;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.util.ui.UIUtil;

import org.jetbrains.annotations.NotNull;

/**
 * What the database tools do on the UI thread.
 */
public final class DbUIUtil {
  private DbUIUtil() {
  }

  /**
   * Runs the task on the UI thread: now when called there, else later.
   */
  public static void invokeLaterIfNeeded(@NotNull Runnable runnable) {
    // When called on the UI thread, the runnable runs synchronously, before this returns.
    UIUtil.invokeLaterIfNeeded(runnable);
  }

  /**
   * Adds the console's own actions (those its toolbar at the left offers) to the group.
   */
  public static void addLeftToolbarConsoleActions(@NotNull DefaultActionGroup group, @NotNull ConsoleView console) {
    group.addAll(console.createConsoleActions());
  }

  /** A toolbar button performing the action (its text and state as the action's update says). */
  public static @NotNull javax.swing.JComponent createActionComponent(@NotNull com.intellij.openapi.actionSystem.AnAction action) {
    // A horizontal toolbar holding just this action.
    com.intellij.openapi.actionSystem.ActionToolbar toolbar = com.intellij.openapi.actionSystem.ActionManager.getInstance()
      .createActionToolbar("DatabaseAction", new com.intellij.openapi.actionSystem.DefaultActionGroup(action), true);
    // Updated at once, so the component shows the action's text and state now rather than after a
    // later update.
    toolbar.updateActionsImmediately();
    return toolbar.getComponent();
  }

  /** A notification of the Database group about the data source. */
  public static @NotNull com.intellij.notification.Notification createNotification(@NotNull com.intellij.database.dataSource.LocalDataSource dataSource,
                                                                                  @NotNull String content,
                                                                                  @NotNull com.intellij.notification.NotificationType type) {
    // The data source's name becomes the title.
    return new com.intellij.notification.Notification("Database", dataSource.getName(), content, type);
  }

  /**
   * Runs the runnable on a pooled thread and waits until it ends; what it throws is thrown here.
   */
  public static void invokeOnPooledThreadSync(@NotNull Runnable runnable) {
    try {
      // Blocks the calling thread until the runnable has ended on the pool.
      com.intellij.openapi.application.ApplicationManager.getApplication().executeOnPooledThread(runnable).get();
    }
    catch (InterruptedException e) {
      // The interrupt flag is restored so callers further up still see it.
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
    catch (java.util.concurrent.ExecutionException e) {
      // Unwrapped so callers get the runnable's own exception or error. Anything else is wrapped
      // in a RuntimeException.
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) throw (RuntimeException)cause;
      if (cause instanceof Error) throw (Error)cause;
      throw new RuntimeException(cause);
    }
  }
}
