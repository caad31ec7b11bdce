// Stand-in for the host IDE's platform: exception helpers, with only the members the parts call.
package com.intellij.util;

public final class ExceptionUtil {
  private ExceptionUtil() { }

  /** Throws the throwable as it is when unchecked, else wrapped in a RuntimeException. */
  public static void rethrowAllAsUnchecked(Throwable t) {
    if (t instanceof RuntimeException) throw (RuntimeException)t;
    if (t instanceof Error) throw (Error)t;
    if (t != null) throw new RuntimeException(t);
  }
}
