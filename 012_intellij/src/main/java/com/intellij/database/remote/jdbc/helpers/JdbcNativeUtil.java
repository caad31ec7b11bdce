package com.intellij.database.remote.jdbc.helpers;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Date;

/**
 * Small helpers around driver calls.
 */
public final class JdbcNativeUtil {
  private JdbcNativeUtil() {
  }

  /**
   * The SQL date of the day of {@code date}.
   */
  @NotNull
  public static java.sql.Date createSqlDate(@NotNull Date date) {
    // The millisecond value is passed through unchanged.
    return new java.sql.Date(date.getTime());
  }

  /**
   * The value computed, or null where the driver fails to give it.
   */
  @Nullable
  public static <T> T computeSafe(@NotNull ThrowableComputable<T, ? extends Exception> computable) {
    // Any exception, checked or runtime, gives null, so a null result may also mean the call
    // failed.
    try {
      return computable.compute();
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Runs a driver call whose failure does not matter to the caller.
   */
  public static void performSafe(@NotNull ThrowableRunnable<? extends Exception> runnable) {
    // Only exceptions are swallowed; errors still propagate.
    try {
      runnable.run();
    }
    catch (Exception ignored) {
    }
  }
}
