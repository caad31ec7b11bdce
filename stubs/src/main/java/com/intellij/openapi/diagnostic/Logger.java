// Stand-in for the host IDE's platform: the log, writing to standard error.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String myCategory;

  protected Logger(String category) { myCategory = category; }

  public static Logger getInstance(Class<?> cl) { return new Logger(cl.getName()); }
  public static Logger getInstance(String category) { return new Logger(category); }

  public boolean isDebugEnabled() { return Boolean.getBoolean("host.debug"); }
  public void warn(String message) { log("WARN", message, null); }
  public void warn(Throwable t) { log("WARN", null, t); }
  /**
   * Info shows only with debug on here; the platform logs it by default.
   */
  public void info(String message) { if (isDebugEnabled()) log("INFO", message, null); }
  public void info(Throwable t) { if (isDebugEnabled()) log("INFO", null, t); }
  public boolean isTraceEnabled() { return isDebugEnabled(); }
  public void trace(String message) { if (isTraceEnabled()) log("TRACE", message, null); }
  public void debug(String message) { if (isDebugEnabled()) log("DEBUG", message, null); }
  public void debug(Throwable t) { if (isDebugEnabled()) log("DEBUG", null, t); }
  public void debug(String message, Throwable t) { if (isDebugEnabled()) log("DEBUG", message, t); }
  /** Logs the message followed by the details, when debug logging is on. */
  public void debug(String message, Object... details) {
    if (!isDebugEnabled()) return;
    StringBuilder text = new StringBuilder(message);
    for (Object detail : details) text.append(detail);
    log("DEBUG", text.toString(), null);
  }

  /** Logs an error when the condition does not hold; returns the condition. */
  public boolean assertTrue(boolean value) { return assertTrue(value, "Assertion failed"); }

  public boolean assertTrue(boolean value, String message) {
    if (!value) error(message);
    return value;
  }
  public void error(String message) { error(message, (Throwable)null); }
  public void error(Throwable t) { error(null, t); }
  public void error(String message, Throwable t) { log("ERROR", message, t); }
  public void error(String message, Attachment... attachments) { error(message, null, attachments); }

  /** Logs an error with details appended to the message. */
  public void error(String message, Throwable t, String... details) {
    StringBuilder text = new StringBuilder(message == null ? "" : message);
    for (String detail : details) text.append("\n").append(detail);
    log("ERROR", text.toString(), t);
  }

  public void error(String message, Throwable t, Attachment... attachments) {
    StringBuilder text = new StringBuilder(message == null ? "" : message);
    for (Attachment a : attachments) text.append("\n[").append(a.getPath()).append("] ").append(a.getDisplayText());
    log("ERROR", text.toString(), t);
  }

  private void log(String level, String message, Throwable t) {
    // Only the throwable's toString is printed, not its stack trace as the platform's log gives.
    System.err.println("[" + level + "] " + myCategory + ": " + (message != null ? message : "") + (t != null ? " " + t : ""));
  }
  public void warn(String message, Throwable t) { log("WARN", message, t); }

  public void info(String message, Throwable t) { if (isDebugEnabled()) log("INFO", message, t); }
}
