package com.intellij.database.util;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public final class DbUtil {
  private static final ConcurrentHashMap<String, String> ourStrings = new ConcurrentHashMap<>();

  private DbUtil() {}

  /**
   * One shared instance for equal strings read into models (names repeat a lot across elements).
   */
  @Contract("null -> null; !null -> !null")
  public static @Nullable String intern(@Nullable String s) {
    if (s == null) return null;
    // putIfAbsent is atomic, so concurrent callers for equal strings all get the first instance
    // stored. Entries are never removed here.
    String was = ourStrings.putIfAbsent(s, s);
    return was != null ? was : s;
  }
}
