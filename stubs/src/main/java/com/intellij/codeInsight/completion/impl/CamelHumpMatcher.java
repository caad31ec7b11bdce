// Stand-in for the host IDE's platform: the prefix matcher of completion that also takes the prefix's humps: each upper-case
// letter (or the letter after _) of the prefix may start a new word of the name ("oD" and "o_d" match "order_date", "orderDate").
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.PrefixMatcher;

public class CamelHumpMatcher extends PrefixMatcher {
  private final boolean myCaseSensitive;

  public CamelHumpMatcher(String prefix, boolean caseSensitive) {
    super(prefix);
    myCaseSensitive = caseSensitive;
  }

  @Override
  public boolean prefixMatches(String name) {
    if (name == null) return false;
    if (name.regionMatches(!myCaseSensitive, 0, myPrefix, 0, myPrefix.length())) return true;
    return humpsMatch(name, 0, 0);
  }

  /** Whether the prefix from p matches the name from n, a prefix letter either going on in the current word or starting a later word. */
  private boolean humpsMatch(String name, int n, int p) {
    if (p == myPrefix.length()) return true;
    char c = myPrefix.charAt(p);
    if (c == '_') return humpsMatch(name, n, p + 1);
    if (n < name.length() && same(name.charAt(n), c) && humpsMatch(name, n + 1, p + 1)) return true;
    for (int i = Math.max(n, 1); i < name.length(); i++) {
      if (isWordStart(name, i) && same(name.charAt(i), c) && humpsMatch(name, i + 1, p + 1)) return true;
    }
    return false;
  }

  private boolean same(char a, char b) {
    return myCaseSensitive ? a == b : Character.toLowerCase(a) == Character.toLowerCase(b);
  }

  private static boolean isWordStart(String name, int i) {
    char prev = name.charAt(i - 1);
    char c = name.charAt(i);
    return prev == '_' || prev == ' ' || Character.isUpperCase(c) && !Character.isUpperCase(prev) || Character.isDigit(c) && !Character.isDigit(prev);
  }
}
