// Stand-in for the host IDE's platform: what a "go to symbol" lookup searches: the pattern and the scope.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public class FindSymbolParameters {
  private final String myCompletePattern;
  private final String myLocalPatternName;
  private final GlobalSearchScope mySearchScope;
  private final IdFilter myIdFilter;

  public FindSymbolParameters(String pattern, String name, GlobalSearchScope scope, IdFilter idFilter) {
    myCompletePattern = pattern;
    myLocalPatternName = name;
    mySearchScope = scope;
    myIdFilter = idFilter;
  }

  public static FindSymbolParameters wrap(String pattern, Project project, boolean searchInLibraries) {
    return new FindSymbolParameters(pattern, pattern, GlobalSearchScope.allScope(project), null);
  }

  public static FindSymbolParameters simple(Project project, boolean searchInLibraries) { return wrap("", project, searchInLibraries); }

  public String getCompletePattern() { return myCompletePattern; }
  public String getLocalPatternName() { return myLocalPatternName; }
  public GlobalSearchScope getSearchScope() { return mySearchScope; }
  public IdFilter getIdFilter() { return myIdFilter; }
  public Project getProject() { return mySearchScope.getProject(); }
}
