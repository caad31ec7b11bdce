package com.intellij.database.util;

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
}
