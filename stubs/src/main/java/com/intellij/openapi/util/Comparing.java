// Stand-in for the host IDE's platform: comparisons that take nulls.
package com.intellij.openapi.util;

import java.util.Objects;

public final class Comparing {
  private Comparing() { }

  public static <T> boolean equal(T a, T b) { return Objects.equals(a, b); }

  /** The object's hash code, 0 for null. */
  public static int hashcode(Object o) { return o == null ? 0 : o.hashCode(); }

  /** Whether the two collections hold the same elements, each as often, in any order. */
  public static <T> boolean haveEqualElements(java.util.Collection<? extends T> a, java.util.Collection<? extends T> b) {
    if (a.size() != b.size()) return false;
    java.util.List<T> rest = new java.util.ArrayList<>(b);
    for (T t : a) if (!rest.remove(t)) return false;
    return true;
  }
  public static boolean strEqual(String a, String b) { return Objects.equals(a, b); }
  /** Whether the texts are equal (both null counts as equal), with or without regard to case. */
  public static boolean equal(String a, String b, boolean caseSensitive) {
    if (a == null || b == null) return a == b;
    return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
  }
  /** Equal strings, ignoring case unless caseSensitive (nulls equal only nulls). */
  public static boolean strEqual(String a, String b, boolean caseSensitive) {
    return a == null || b == null ? a == b : caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
  }

  public static int compare(int a, int b) { return Integer.compare(a, b); }

  /** Compares in the values' order, a null before any value. */
  public static <T extends Comparable<? super T>> int compare(T a, T b) {
    return a == b ? 0 : a == null ? -1 : b == null ? 1 : a.compareTo(b);
  }
}
