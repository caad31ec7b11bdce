// Stand-in for the host IDE's platform: bit flags.
package com.intellij.util;

public final class BitUtil {
  private BitUtil() { }

  public static boolean isSet(int flags, int mask) { return (flags & mask) == mask; }

  public static int set(int flags, int mask, boolean value) { return value ? flags | mask : flags & ~mask; }
}
