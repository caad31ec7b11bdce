// Stand-in for the host IDE's platform: a request to run another search and hand each of its results, with a collector for the
// further requests it leads to, to a processor.
package com.intellij.psi.search;

import com.intellij.psi.PsiReference;
import com.intellij.util.PairProcessor;
import com.intellij.util.Query;

public class QuerySearchRequest {
  public final Query<PsiReference> query;
  public final SearchRequestCollector collector;
  public final PairProcessor<? super PsiReference, ? super SearchRequestCollector> processor;

  /**
   * inReadAction is ignored here; the host honours it.
   */
  public QuerySearchRequest(Query<PsiReference> query, SearchRequestCollector collector, boolean inReadAction,
                            PairProcessor<? super PsiReference, ? super SearchRequestCollector> processor) {
    this.query = query;
    this.collector = collector;
    this.processor = processor;
  }
}
