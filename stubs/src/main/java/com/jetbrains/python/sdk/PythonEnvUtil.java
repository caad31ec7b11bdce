// Stand-in for the IDE's Python plug-in: the environment variables of Python processes.
package com.jetbrains.python.sdk;

import java.util.Map;

public final class PythonEnvUtil {
  public static final String PYTHONUNBUFFERED = "PYTHONUNBUFFERED";

  private PythonEnvUtil() { }

  /** Makes the interpreter write its output as it comes. */
  public static Map<String, String> setPythonUnbuffered(Map<String, String> env) {
    env.put(PYTHONUNBUFFERED, "1");
    return env;
  }
}
