// Stand-in for the host IDE's platform: the search scopes a user picks by name; the host's predefined ones are the project's
// files ("Project Files") and all places ("All Places"), and no named scopes of the user's are kept here.
package com.intellij.ide.util.scopeChooser;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public final class ScopeChooserUtils {
  private ScopeChooserUtils() { }

  /** The scope of the name: the project's files for no name. */
  public static GlobalSearchScope findScopeByName(Project project, String scopeName) {
    if (scopeName == null || "Project Files".equals(scopeName)) return GlobalSearchScope.projectScope(project);
    if ("All Places".equals(scopeName)) return GlobalSearchScope.allScope(project);
    return GlobalSearchScope.EMPTY_SCOPE;
  }
}
