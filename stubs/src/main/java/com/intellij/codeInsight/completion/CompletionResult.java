// Stand-in for the host IDE's platform: an item a completion contributor gave, with the matcher it was matched by.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class CompletionResult {
  private final LookupElement myLookupElement;
  private final PrefixMatcher myMatcher;

  protected CompletionResult(LookupElement element, PrefixMatcher matcher) {
    myLookupElement = element;
    myMatcher = matcher;
  }

  /** The result for the item, or null when the matcher does not accept it. */
  public static CompletionResult wrap(LookupElement element, PrefixMatcher matcher) {
    return matcher.prefixMatches(element) ? new CompletionResult(element, matcher) : null;
  }

  public LookupElement getLookupElement() { return myLookupElement; }
  public PrefixMatcher getPrefixMatcher() { return myMatcher; }

  @Override
  public String toString() { return String.valueOf(myLookupElement); }
}
