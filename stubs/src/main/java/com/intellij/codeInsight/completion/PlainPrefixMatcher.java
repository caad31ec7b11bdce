// Stand-in for the host IDE's platform: matches names that start with the prefix, ignoring case.
package com.intellij.codeInsight.completion;

public class PlainPrefixMatcher extends PrefixMatcher {
  public PlainPrefixMatcher(String prefix) { super(prefix); }

  @Override
  public boolean prefixMatches(String name) { return name.regionMatches(true, 0, myPrefix, 0, myPrefix.length()); }
}
