// Stand-in for the host IDE's platform: the environment the IDE was started with.
package com.intellij.util;

import java.util.Map;

public final class EnvironmentUtil {
  private EnvironmentUtil() { }

  public static String getValue(String name) { return System.getenv(name); }

  public static Map<String, String> getEnvironmentMap() { return System.getenv(); }
}
