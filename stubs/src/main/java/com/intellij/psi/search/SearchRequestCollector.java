// Stand-in for the host IDE's platform: collects the requests a searcher leaves for later (word searches, other searches), which
// the search that gave it runs once its searchers are done, handing what they find to that search's consumer.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.search.PsiSearchHelperImpl;
import com.intellij.util.Processor;

import java.util.ArrayDeque;
import java.util.Deque;

public class SearchRequestCollector {
  private final SearchSession mySession;
  private final Deque<Object> myRequests = new ArrayDeque<>();

  public SearchRequestCollector(SearchSession session) { mySession = session; }

  public SearchSession getSearchSession() { return mySession; }

  private record WordRequest(String word, SearchScope scope, short searchContext, boolean caseSensitive, PsiElement target,
                             RequestResultProcessor processor) { }

  /** The references to the target at the word's occurrences in the scope. */
  public void searchWord(String word, SearchScope searchScope, short searchContext, boolean caseSensitive, PsiElement searchTarget) {
    searchWord(word, searchScope, searchContext, caseSensitive, searchTarget, new SingleTargetRequestResultProcessor(searchTarget));
  }

  public void searchWord(String word, SearchScope searchScope, short searchContext, boolean caseSensitive, PsiElement searchTarget,
                         RequestResultProcessor processor) {
    myRequests.add(new WordRequest(word, searchScope, searchContext, caseSensitive, searchTarget, processor));
  }

  public void searchQuery(QuerySearchRequest request) { myRequests.add(request); }

  /** Runs the requests (and those they add, here or to their own collectors) in order; false when the consumer stopped. */
  public boolean executeRequests(Processor<? super PsiReference> consumer) {
    while (!myRequests.isEmpty()) {
      Object request = myRequests.poll();
      if (request instanceof WordRequest word) {
        if (word.target() == null) continue;
        PsiSearchHelperImpl helper = new PsiSearchHelperImpl(word.target().getProject());
        if (!helper.processElementsWithWord((element, offset) -> word.processor().processTextOccurrence(element, offset, consumer),
                                            word.scope(), word.word(), word.searchContext(), word.caseSensitive())) return false;
      }
      else {
        QuerySearchRequest query = (QuerySearchRequest)request;
        if (!query.query.forEach(reference -> query.processor.process(reference, query.collector))) return false;
        if (query.collector != this && !query.collector.executeRequests(consumer)) return false;
      }
    }
    return true;
  }
}
