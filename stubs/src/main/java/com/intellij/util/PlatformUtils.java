// Stand-in for the host IDE's platform: which product of the IDE family runs (the system property idea.platform.prefix; none: the full IDE).
package com.intellij.util;

public final class PlatformUtils {
  private PlatformUtils() { }

  public static String getPlatformPrefix() { return System.getProperty("idea.platform.prefix", "idea"); }

  /** The full IDE (prefix "idea"), not its community edition ("Idea"). */
  public static boolean isIdeaUltimate() { return getPlatformPrefix().equals("idea"); }

  public static boolean isIntelliJ() {
    String prefix = getPlatformPrefix();
    return prefix.equals("idea") || prefix.equals("Idea");
  }
}
