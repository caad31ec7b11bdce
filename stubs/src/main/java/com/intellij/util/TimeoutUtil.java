// Stand-in for the host IDE's platform: sleeping and measuring durations.
package com.intellij.util;

import java.util.concurrent.TimeUnit;

public final class TimeoutUtil {
  private TimeoutUtil() { }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException ignored) {
      Thread.currentThread().interrupt();
    }
  }

  /** Milliseconds since a {@link System#nanoTime()} reading. */
  public static long getDurationMillis(long startNanoTime) {
    return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanoTime);
  }
}
