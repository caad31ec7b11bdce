// Stand-in for the host IDE's platform: what a "go to symbol" lookup searches: the pattern and the scope.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public class FindSymbolParameters {
  private final GlobalSearchScope mySearchScope;

  public FindSymbolParameters(String pattern, String name, GlobalSearchScope scope, IdFilter idFilter) {
    mySearchScope = scope;
  }

  public static FindSymbolParameters wrap(String pattern, Project project, boolean searchInLibraries) {
    // Libraries are always searched here; the platform leaves them out when searchInLibraries is
    // false.
    return new FindSymbolParameters(pattern, pattern, GlobalSearchScope.allScope(project), null);
  }

  public GlobalSearchScope getSearchScope() { return mySearchScope; }
  public Project getProject() { return mySearchScope.getProject(); }
}
