// Stand-in for the host IDE's platform: the log, writing to standard error.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String myCategory;

  protected Logger(String category) { myCategory = category; }

  public static Logger getInstance(Class<?> cl) { return new Logger(cl.getName()); }
  public static Logger getInstance(String category) { return new Logger(category); }

  public boolean isDebugEnabled() { return Boolean.getBoolean("host.debug"); }
  public void warn(String message) { log("WARN", message, null); }
  public void error(String message) { error(message, (Throwable)null); }
  public void error(Throwable t) { error(null, t); }
  public void error(String message, Throwable t) { log("ERROR", message, t); }

  private void log(String level, String message, Throwable t) {
    System.err.println("[" + level + "] " + myCategory + ": " + (message != null ? message : "") + (t != null ? " " + t : ""));
  }
}
