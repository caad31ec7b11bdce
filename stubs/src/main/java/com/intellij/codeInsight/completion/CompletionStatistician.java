// Stand-in for the host IDE's platform: what a completion item counts as in the usage statistics (statistician key="completion");
// null: the item is not counted.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.statistics.StatisticsInfo;

public abstract class CompletionStatistician {
  public abstract StatisticsInfo serialize(LookupElement element, CompletionLocation location);
}
