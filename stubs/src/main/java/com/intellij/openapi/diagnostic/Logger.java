// Stand-in for the host IDE's platform: the log, writing to standard error; errors are also kept so that the start can tell them.
package com.intellij.openapi.diagnostic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Logger {
  private static final List<String> ourErrors = Collections.synchronizedList(new ArrayList<>());
  private final String myCategory;

  protected Logger(String category) { myCategory = category; }

  public static Logger getInstance(Class<?> cl) { return new Logger(cl.getName()); }
  public static Logger getInstance(String category) { return new Logger(category); }
  /** Errors logged so far, oldest first. */
  public static List<String> getErrors() { return ourErrors; }

  public boolean isDebugEnabled() { return Boolean.getBoolean("host.debug"); }
  public boolean isTraceEnabled() { return false; }
  public void trace(String message) { }
  public void debug(String message) { if (isDebugEnabled()) log("DEBUG", message, null); }
  public void debug(Throwable t) { if (isDebugEnabled()) log("DEBUG", null, t); }
  public void debug(String message, Throwable t) { if (isDebugEnabled()) log("DEBUG", message, t); }
  public void info(String message) { log("INFO", message, null); }
  public void info(String message, Throwable t) { log("INFO", message, t); }
  public void info(Throwable t) { log("INFO", null, t); }
  public void warn(String message) { log("WARN", message, null); }
  public void warn(Throwable t) { log("WARN", null, t); }
  public void warn(String message, Throwable t) { log("WARN", message, t); }
  public void error(String message) { error(message, (Throwable)null); }
  public void error(Throwable t) { error(null, t); }
  public void error(String message, String... details) { error(message + (details.length == 0 ? "" : " " + String.join("\n", details))); }
  public void error(String message, Throwable t) {
    ourErrors.add(myCategory + ": " + (message != null ? message : String.valueOf(t)));
    log("ERROR", message, t);
  }
  public boolean assertTrue(boolean value, Object message) { if (!value) error("Assertion failed: " + message); return value; }
  public boolean assertTrue(boolean value) { return assertTrue(value, ""); }

  private void log(String level, String message, Throwable t) {
    if (!"ERROR".equals(level) && !"WARN".equals(level) && !isDebugEnabled() && !Boolean.getBoolean("host.info")) return;
    System.err.println("[" + level + "] " + myCategory + ": " + (message != null ? message : "") + (t != null ? " " + t : ""));
  }
}
