// Stand-in for the host IDE's platform: array helpers, with only the members the parts call.
package com.intellij.util;

import java.util.Arrays;

public final class ArrayUtil {
  private ArrayUtil() {}

  /** A new array of the first array's component type holding a's elements, then b's. */
  @SafeVarargs
  public static <T> T[] mergeArrays(T[] a, T... b) {
    T[] result = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
}
