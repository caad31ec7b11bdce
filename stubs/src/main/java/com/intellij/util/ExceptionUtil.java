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

  /** The last cause of the chain (the throwable itself when it has none). */
  public static Throwable getRootCause(Throwable e) {
    while (e.getCause() != null && e.getCause() != e) e = e.getCause();
    return e;
  }

  /** Whether the throwable or one of its causes is of the class. */
  public static boolean causedBy(Throwable e, Class<?> aClass) {
    return findCause(e, aClass) != null;
  }

  /** The throwable's stack trace as text (written to the log at debug level). */
  public static String getUserStackTrace(Throwable t, com.intellij.openapi.diagnostic.Logger log) {
    java.io.StringWriter sw = new java.io.StringWriter();
    t.printStackTrace(new java.io.PrintWriter(sw));
    log.debug(t);
    return sw.toString();
  }

  /** The throwable or the first of its causes that is of the class, else null. */
  public static <T> T findCause(Throwable e, Class<T> aClass) {
    for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) if (aClass.isInstance(t)) return aClass.cast(t);
    return null;
  }
}
