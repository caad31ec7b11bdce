// Stand-in for the host IDE's platform: comparison helpers.
package com.intellij.util.containers;

public final class ComparatorUtil {
  private ComparatorUtil() { }

  /** Whether both are null or equal. */
  public static boolean equalsNullable(Object a, Object b) { return java.util.Objects.equals(a, b); }
}
