// Stand-in for the host IDE's platform: how to search for usages: the scope.
package com.intellij.find.findUsages;

import com.intellij.psi.search.SearchScope;

public class FindUsagesOptions {
  public SearchScope searchScope;

  public FindUsagesOptions(SearchScope searchScope) { this.searchScope = searchScope; }
}
