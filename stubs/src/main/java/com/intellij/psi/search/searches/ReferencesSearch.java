// Stand-in for the host IDE's platform: the search for the references to an element, run by the searchers registered at the
// extension point referencesSearch.
package com.intellij.psi.search.searches;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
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

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope) {
      myElementToSearch = elementToSearch;
      myScope = scope;
      myIgnoreAccessScope = ignoreAccessScope;
    }

    public PsiElement getElementToSearch() { return myElementToSearch; }

    /** Where to search: the scope asked for, narrowed to where the element may be used (unless that is ignored). */
    public SearchScope getEffectiveSearchScope() {
      if (myIgnoreAccessScope) return myScope;
      SearchScope useScope = myElementToSearch.getUseScope();
      if (myScope instanceof GlobalSearchScope && useScope instanceof GlobalSearchScope) {
        return ((GlobalSearchScope)myScope).intersectWith((GlobalSearchScope)useScope);
      }
      return myScope;
    }
  }

  public static Query<PsiReference> search(PsiElement element) { return search(element, GlobalSearchScope.allScope(element.getProject())); }

  public static Query<PsiReference> search(PsiElement element, SearchScope scope) { return search(new SearchParameters(element, scope, false)); }

  public static Query<PsiReference> search(SearchParameters parameters) {
    return processor -> {
      for (QueryExecutor<PsiReference, SearchParameters> executor : EP_NAME.getExtensionList()) {
        if (!executor.execute(parameters, processor)) return false;
      }
      return true;
    };
  }
}
