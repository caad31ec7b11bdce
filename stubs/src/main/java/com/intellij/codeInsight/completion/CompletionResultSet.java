// Stand-in for the host IDE's platform: where a completion provider puts its items: those its prefix matcher accepts are passed
// on.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.patterns.ElementPattern;
import com.intellij.util.Consumer;

public class CompletionResultSet {
  private final PrefixMatcher myMatcher;
  private final Consumer<? super CompletionResult> myConsumer;
  private final CompletionContributor myContributor;
  private boolean myStopped;

  public CompletionResultSet(PrefixMatcher matcher, Consumer<? super CompletionResult> consumer, CompletionContributor contributor) {
    myMatcher = matcher;
    myConsumer = consumer;
    myContributor = contributor;
  }

  public PrefixMatcher getPrefixMatcher() { return myMatcher; }

  /** A set that passes on what its matcher (of the prefix) accepts, to the same place as this one. */
  public CompletionResultSet withPrefixMatcher(PrefixMatcher matcher) {
    CompletionResultSet outer = this;
    return new CompletionResultSet(matcher, myConsumer, myContributor) {
      @Override public void stopHere() { outer.stopHere(); }
      @Override public boolean isStopped() { return outer.isStopped(); }
    };
  }

  public CompletionResultSet withPrefixMatcher(String prefix) { return withPrefixMatcher(new PlainPrefixMatcher(prefix)); }

  /** Adds the item (as addElement does). */
  public void consume(LookupElement element) { addElement(element); }

  /** The set ordering its items by the sorter (this host keeps the order they are added in). */
  public CompletionResultSet withRelevanceSorter(CompletionSorter sorter) { return this; }

  /** Shows a hint under the lookup list (none shown here). */
  public void addLookupAdvertisement(String text) { }

  /** The set matching the prefix in any case. */
  public CompletionResultSet caseInsensitive() { return this; }

  public void addElement(LookupElement element) {
    CompletionResult result = CompletionResult.wrap(element, myMatcher);
    if (result != null) passResult(result);
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  /** Passes on an item another contributor gave (see runRemainingContributors). */
  public void passResult(CompletionResult result) { myConsumer.consume(result); }

  /** No contributor after this one adds items. */
  public void stopHere() { myStopped = true; }

  public boolean isStopped() { return myStopped; }

  /**
   * The list is made again when the typed prefix changes in a way the condition accepts (the items depend on the prefix). This host
   * completes once, with no typing after it, so there is nothing to restart.
   */
  public void restartCompletionOnPrefixChange(ElementPattern<String> prefixCondition) { }

  /** The list is made again whenever the typed prefix changes (the items depend on it); nothing to restart here, as above. */
  public void restartCompletionOnAnyPrefixChange() { }

  /** Runs the contributors after this set's one, handing their items to the consumer instead; they do not run again after this. */
  public void runRemainingContributors(CompletionParameters parameters, Consumer<CompletionResult> consumer) {
    CompletionService.getCompletionService().getVariantsFromContributors(parameters, myContributor, consumer);
    stopHere();
  }
}
