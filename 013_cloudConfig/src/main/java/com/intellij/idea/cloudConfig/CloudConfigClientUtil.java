package com.intellij.idea.cloudConfig;

import java.util.Locale;

public final class CloudConfigClientUtil {
  private CloudConfigClientUtil() {
  }

  /**
   * Name of the current operating system, used as the prefix of the configs that are kept apart
   * per OS: "windows", "mac", "linux", or "unix" for any other system.
   */
  public static String getOS() {
    // A missing property reads as "" and gives "unix". Locale.ROOT keeps lower-casing independent
    // of the default locale.
    String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    if (name.startsWith("windows")) return "windows";
    if (name.startsWith("mac")) return "mac";
    if (name.startsWith("linux")) return "linux";
    return "unix";
  }
}
