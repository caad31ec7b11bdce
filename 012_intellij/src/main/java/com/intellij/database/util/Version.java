package com.intellij.database.util;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A server or driver version: a sequence of non-negative numbers, compared part by part (missing parts count as 0).
 */
public final class Version implements Comparable<Version> {
  public static final Version ZERO = new Version(new int[0]);

  private final int[] myParts;

  private Version(int @NotNull [] parts) {
    myParts = parts;
  }

  public static @NotNull Version of(int... parts) {
    // The array is cloned so the caller can change it later without changing the version.
    return parts.length == 0 ? ZERO : new Version(parts.clone());
  }

  /**
   * Reads a version written as numbers separated by dots, such as "9.6.3".
   *
   * @throws IllegalArgumentException when the text is not such a version
   */
  public static @NotNull Version of(@NotNull String text) {
    Version v = parse(text);
    if (v == null) throw new IllegalArgumentException("Not a version: " + text);
    return v;
  }

  /**
   * Reads the leading version of a text (the digits and dots it starts with, after blanks),
   * e.g. "10.3.12-MariaDB" gives 10.3.12; null when the text starts with no number.
   */
  public static @Nullable Version parse(@Nullable String text) {
    if (text == null) return null;
    String s = text.trim();
    int end = 0;
    while (end < s.length() && (Character.isDigit(s.charAt(end)) || s.charAt(end) == '.' && end > 0 && end + 1 < s.length() && Character.isDigit(s.charAt(end + 1)))) end++;
    if (end == 0) return null;
    String[] pieces = s.substring(0, end).split("\\.");
    int[] parts = new int[pieces.length];
    try {
      // A piece too large for an int fails to parse, and then the whole text gives null.
      for (int i = 0; i < pieces.length; i++) parts[i] = Integer.parseInt(pieces[i]);
    }
    catch (NumberFormatException e) {
      return null;
    }
    return new Version(parts);
  }

  public int part(int index) {
    // Parts past the end read as 0, so 9.6 and 9.6.0 compare equal.
    return index < myParts.length ? myParts[index] : 0;
  }

  /**
   * The part at the index (0 past the last one).
   */
  public int get(int index) {
    return part(index);
  }

  public boolean less(int[] parts) {
    return compareTo(new Version(parts)) < 0;
  }

  /**
   * The version up to its first negative part; a version's parts are never negative, so this one.
   */
  public @NotNull Version truncateNegatives() {
    return this;
  }

  public boolean isOrGreater(int... parts) {
    return compareTo(new Version(parts)) >= 0;
  }

  public boolean isOrGreater(@NotNull Version other) {
    return compareTo(other) >= 0;
  }

  @Override
  public int compareTo(@NotNull Version o) {
    // Comparison runs over the longer length, with missing parts as 0. So 10.3 is greater than
    // 9.6.3 because 10 > 9, and 9.6 equals 9.6.0.
    int n = Math.max(myParts.length, o.myParts.length);
    for (int i = 0; i < n; i++) {
      int c = Integer.compare(part(i), o.part(i));
      if (c != 0) return c;
    }
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    // Equality follows compareTo, so 9.6 equals 9.6.0.
    return o instanceof Version && compareTo((Version)o) == 0;
  }

  @Override
  public int hashCode() {
    int n = myParts.length;
    while (n > 0 && myParts[n - 1] == 0) n--;
    return Arrays.hashCode(Arrays.copyOf(myParts, n));
  }

  /**
   * The parts joined by dots: trailing zero parts dropped down to at least {@code minParts}, and at most
   * {@code maxParts} parts.
   */
  public @NotNull String toString(int minParts, int maxParts) {
    int n = myParts.length;
    while (n > minParts && myParts[n - 1] == 0) n--;
    n = Math.min(n, maxParts);
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < n; i++) {
      if (i > 0) b.append('.');
      b.append(i < myParts.length ? myParts[i] : 0);
    }
    return b.toString();
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    // Every part is printed, trailing zeros included, so 9.6.0 gives "9.6.0".
    for (int i = 0; i < myParts.length; i++) {
      if (i > 0) b.append('.');
      b.append(myParts[i]);
    }
    return b.toString();
  }
}
