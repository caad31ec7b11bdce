// Stand-in for the host IDE's platform: the search for the references to an element, run by the searchers registered at the
// extension point referencesSearch.
package com.intellij.psi.search.searches;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.QuerySearchRequest;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchSession;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

public final class ReferencesSearch {
  public static final ExtensionPointName<QueryExecutor<PsiReference, SearchParameters>> EP_NAME =
    ExtensionPointName.create("com.intellij.referencesSearch");

  private ReferencesSearch() { }

  public static class SearchParameters {
    private final PsiElement myElementToSearch;
    private final SearchScope myScope;
    private final boolean myIgnoreAccessScope;
    private final SearchRequestCollector myOptimizer;

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope) {
      this(elementToSearch, scope, ignoreAccessScope, null);
    }

    /** With the collector the searchers leave their later requests in (a new one when null). */
    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope, SearchRequestCollector optimizer) {
      myElementToSearch = elementToSearch;
      myScope = scope;
      myIgnoreAccessScope = ignoreAccessScope;
      myOptimizer = optimizer != null ? optimizer : new SearchRequestCollector(new SearchSession());
    }

    public PsiElement getElementToSearch() { return myElementToSearch; }

    /** The scope the user asked for (not narrowed to where the element may be used). */
    public SearchScope getScopeDeterminedByUser() { return myScope; }

    /** Where the searchers leave the requests (word searches, other searches) that the search runs after them. */
    public SearchRequestCollector getOptimizer() { return myOptimizer; }

    /** Where to search: the scope asked for, narrowed to where the element may be used (unless that is ignored). */
    public SearchScope getEffectiveSearchScope() {
      if (myIgnoreAccessScope) return myScope;
      SearchScope useScope = myElementToSearch.getUseScope();
      // This stub narrows only when both scopes are global; the host intersects the use scope with
      // local scopes too.
      if (myScope instanceof GlobalSearchScope && useScope instanceof GlobalSearchScope) {
        return ((GlobalSearchScope)myScope).intersectWith((GlobalSearchScope)useScope);
      }
      return myScope;
    }
  }

  public static Query<PsiReference> search(PsiElement element) { return search(element, GlobalSearchScope.allScope(element.getProject())); }

  public static Query<PsiReference> search(PsiElement element, SearchScope scope, boolean ignoreAccessScope) { return search(new SearchParameters(element, scope, ignoreAccessScope)); }

  public static Query<PsiReference> search(PsiElement element, SearchScope scope) { return search(new SearchParameters(element, scope, false)); }

  /**
   * The registered searchers run, then the requests they left in the parameters' collector; a reference found twice (the same
   * element and range) is handed over once.
   */
  public static Query<PsiReference> search(SearchParameters parameters) {
    return processor -> {
      java.util.Set<java.util.List<Object>> seen = new java.util.HashSet<>();
      com.intellij.util.Processor<PsiReference> once = reference ->
        !seen.add(java.util.List.of(reference.getElement(), reference.getRangeInElement())) || processor.process(reference);
      for (QueryExecutor<PsiReference, SearchParameters> executor : EP_NAME.getExtensionList()) {
        if (!executor.execute(parameters, once)) return false;
      }
      return parameters.getOptimizer().executeRequests(once);
    };
  }

  /** Leaves the search for the element's references in the collector: it runs, handing them to the processor, with the collector's requests. */
  public static void searchOptimized(PsiElement element, SearchScope scope, boolean ignoreAccessScope, SearchRequestCollector collector,
                                     com.intellij.util.Processor<? super PsiReference> processor) {
    collector.searchQuery(new QuerySearchRequest(search(new SearchParameters(element, scope, ignoreAccessScope)), collector, false,
                                                 (reference, c) -> processor.process(reference)));
  }
}
