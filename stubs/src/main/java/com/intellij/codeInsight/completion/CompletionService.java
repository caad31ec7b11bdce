// Stand-in for the host IDE's platform: runs the completion contributors of the language at the caret.
package com.intellij.codeInsight.completion;

import com.intellij.util.Consumer;

public abstract class CompletionService {
  public static CompletionService getCompletionService() { return CompletionServiceImpl.INSTANCE; }

  /** Runs the contributors after the given one (all of them when it is null), handing each accepted item to the consumer. */
  public abstract void getVariantsFromContributors(CompletionParameters parameters, CompletionContributor from,
                                                   Consumer<CompletionResult> consumer);

  public void performCompletion(CompletionParameters parameters, Consumer<CompletionResult> consumer) {
    getVariantsFromContributors(parameters, null, consumer);
  }
}
