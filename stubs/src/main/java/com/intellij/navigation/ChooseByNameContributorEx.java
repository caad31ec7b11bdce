// Stand-in for the host IDE's platform: a "go to" contributor that streams its names and items.
package com.intellij.navigation;

import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;

public interface ChooseByNameContributorEx extends ChooseByNameContributor {
  void processNames(Processor<String> processor, GlobalSearchScope scope, IdFilter filter);

  void processElementsWithName(String name, Processor<NavigationItem> processor, FindSymbolParameters parameters);
}
