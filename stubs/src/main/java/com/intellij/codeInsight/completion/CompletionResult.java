// Stand-in for the host IDE's platform: an item a completion contributor gave that the prefix matcher accepts.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class CompletionResult {
  private final LookupElement myLookupElement;

  protected CompletionResult(LookupElement element) {
    myLookupElement = element;
  }

  /** The result for the item, or null when the matcher does not accept it. */
  public static CompletionResult wrap(LookupElement element, PrefixMatcher matcher) {
    return matcher.prefixMatches(element) ? new CompletionResult(element) : null;
  }

  public LookupElement getLookupElement() { return myLookupElement; }

  /** The same result for another item. */
  public CompletionResult withLookupElement(LookupElement element) { return new CompletionResult(element); }

  @Override
  public String toString() { return String.valueOf(myLookupElement); }
}
