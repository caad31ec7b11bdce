// Stand-in for the host IDE's platform: the scopes of a project.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public final class ProjectScope {
  private ProjectScope() { }

  /** The project's content (its files, libraries left out). */
  public static GlobalSearchScope getContentScope(Project project) { return GlobalSearchScope.projectScope(project); }

  /** The project's files and its libraries'. */
  public static GlobalSearchScope getAllScope(Project project) { return GlobalSearchScope.allScope(project); }

  /** The project's files. */
  public static GlobalSearchScope getProjectScope(Project project) { return GlobalSearchScope.projectScope(project); }
}
