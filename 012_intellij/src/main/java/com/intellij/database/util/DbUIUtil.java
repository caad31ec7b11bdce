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
    UIUtil.invokeLaterIfNeeded(runnable);
  }

  /**
   * Adds the console's own actions (those its toolbar at the left offers) to the group.
   */
  public static void addLeftToolbarConsoleActions(@NotNull DefaultActionGroup group, @NotNull ConsoleView console) {
    group.addAll(console.createConsoleActions());
  }
}
