// Stand-in for the host IDE's platform: an item a completion contributor gave that the prefix matcher accepts.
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

  /** The matcher that accepted the item: its prefix is what choosing the item replaces. */
  public PrefixMatcher getPrefixMatcher() { return myMatcher; }

  /** The same result for another item. */
  public CompletionResult withLookupElement(LookupElement element) { return new CompletionResult(element, myMatcher); }

  @Override
  public String toString() { return String.valueOf(myLookupElement); }
}
