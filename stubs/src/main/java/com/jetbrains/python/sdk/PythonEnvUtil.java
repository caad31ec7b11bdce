// Stand-in for the IDE's Python plug-in: the environment variables of Python processes.
package com.jetbrains.python.sdk;

import java.util.Map;

public final class PythonEnvUtil {
  public static final String PYTHONUNBUFFERED = "PYTHONUNBUFFERED";

  private PythonEnvUtil() { }

  /** Drops the interpreter home set in the environment (PYTHONHOME), so the interpreter at the SDK path runs with its own. */
  public static void resetHomePathChanges(String homePath, Map<String, String> env) {
    env.remove("PYTHONHOME");
  }

  /** Makes the interpreter write its output as it comes. */
  public static Map<String, String> setPythonUnbuffered(Map<String, String> env) {
    env.put(PYTHONUNBUFFERED, "1");
    return env;
  }
}
