// Stand-in for the host IDE's platform: the key an inspection's settings and its problems are known by (its short name).
package com.intellij.codeInsight.daemon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HighlightDisplayKey {
  private static final Map<String, HighlightDisplayKey> ourKeys = new ConcurrentHashMap<>();
  private final String myName;

  private HighlightDisplayKey(String name) { myName = name; }

  /** The key of the inspection of this short name, made on first use. */
  public static HighlightDisplayKey findOrRegister(String shortName) {
    return ourKeys.computeIfAbsent(shortName, HighlightDisplayKey::new);
  }

  /** The key of the inspection of this short name, null when none was made. */
  public static HighlightDisplayKey find(String shortName) { return shortName == null ? null : ourKeys.get(shortName); }

  public String getID() { return myName; }

  @Override
  public String toString() { return myName; }
}
