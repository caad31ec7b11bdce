// Stand-in for the host IDE's platform: tells which items of the completion list match what was typed before the caret.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(String prefix) { myPrefix = prefix; }

  public String getPrefix() { return myPrefix; }

  public abstract boolean prefixMatches(String name);

  /** True when any of the item's lookup strings matches. */
  public boolean prefixMatches(LookupElement element) {
    for (String s : element.getAllLookupStrings()) if (prefixMatches(s)) return true;
    return false;
  }
}
