// Stand-in for the host IDE's platform: texts equal when equal ignoring case.
package com.intellij.util.text;

import com.intellij.util.containers.HashingStrategy;

import java.util.Locale;

public final class CaseInsensitiveStringHashingStrategy implements HashingStrategy<String> {
  public static final CaseInsensitiveStringHashingStrategy INSTANCE = new CaseInsensitiveStringHashingStrategy();

  @Override
  public int hashCode(String s) {
    return s == null ? 0 : s.toLowerCase(Locale.ROOT).hashCode();
  }

  @Override
  public boolean equals(String s1, String s2) {
    return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
  }
}
