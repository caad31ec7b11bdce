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

  public boolean isDebugEnabled() { return Boolean.getBoolean("host.debug"); }
  public void warn(String message) { log("WARN", message, null); }
  public void error(String message) { error(message, (Throwable)null); }
  public void error(Throwable t) { error(null, t); }
  public void error(String message, Throwable t) {
    ourErrors.add(myCategory + ": " + (message != null ? message : String.valueOf(t)));
    log("ERROR", message, t);
  }

  private void log(String level, String message, Throwable t) {
    if (!"ERROR".equals(level) && !"WARN".equals(level) && !isDebugEnabled() && !Boolean.getBoolean("host.info")) return;
    System.err.println("[" + level + "] " + myCategory + ": " + (message != null ? message : "") + (t != null ? " " + t : ""));
  }
}
