// Stand-in for the host IDE's platform: object helpers, with only the members the parts call.
package com.intellij.util;

public final class ObjectUtils {
  private ObjectUtils() { }

  /** The first of the two that is not null, or null. */
  public static <T> T chooseNotNull(T first, T second) { return first != null ? first : second; }
}
