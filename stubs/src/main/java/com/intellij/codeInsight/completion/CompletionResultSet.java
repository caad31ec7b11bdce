// Stand-in for the host IDE's platform: where a completion provider puts its items: those its prefix matcher accepts are passed
// on. A set made from another (withPrefixMatcher) passes to the same place, and stopping it stops the one it was made from.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.patterns.ElementPattern;
import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet {
  private final PrefixMatcher myMatcher;
  private final Consumer<? super CompletionResult> myConsumer;
  private final CompletionContributor myContributor;
  private final CompletionResultSet myParent;
  private final List<ElementPattern<String>> myRestartConditions;
  private boolean myStopped;

  public CompletionResultSet(PrefixMatcher matcher, Consumer<? super CompletionResult> consumer, CompletionContributor contributor) {
    this(matcher, consumer, contributor, null, new ArrayList<>());
  }

  private CompletionResultSet(PrefixMatcher matcher, Consumer<? super CompletionResult> consumer, CompletionContributor contributor,
                              CompletionResultSet parent, List<ElementPattern<String>> restartConditions) {
    myMatcher = matcher;
    myConsumer = consumer;
    myContributor = contributor;
    myParent = parent;
    myRestartConditions = restartConditions;
  }

  public PrefixMatcher getPrefixMatcher() { return myMatcher; }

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
  public void stopHere() {
    myStopped = true;
    if (myParent != null) myParent.stopHere();
  }

  public boolean isStopped() { return myStopped; }

  /** The list is made again when the typed prefix changes in a way the condition accepts (the items depend on the prefix). */
  public void restartCompletionOnPrefixChange(ElementPattern<String> prefixCondition) { myRestartConditions.add(prefixCondition); }

  /** Runs the contributors after this set's one, handing their items to the consumer instead; they do not run again after this. */
  public void runRemainingContributors(CompletionParameters parameters, Consumer<CompletionResult> consumer) {
    CompletionService.getCompletionService().getVariantsFromContributors(parameters, myContributor, consumer);
    stopHere();
  }
}
