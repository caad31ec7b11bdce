// Stand-in for the host IDE's platform: system properties.
package com.intellij.util;

public final class SystemProperties {
  private SystemProperties() { }

  public static int getIntProperty(String key, int defaultValue) { return Integer.getInteger(key, defaultValue); }

  public static String getUserHome() { return System.getProperty("user.home"); }

  public static String getLineSeparator() { return System.lineSeparator(); }
}
