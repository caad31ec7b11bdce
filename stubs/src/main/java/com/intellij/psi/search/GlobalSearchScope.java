// Stand-in for the host IDE's platform: a set of files of a project to search in.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.Predicate;

public abstract class GlobalSearchScope extends SearchScope {
  private final Project myProject;

  protected GlobalSearchScope(Project project) { myProject = project; }

  public Project getProject() { return myProject; }

  /** The project's files (and any file the project reads). */
  public static GlobalSearchScope allScope(Project project) { return new FilterScope(project, "All", f -> true); }
  public static GlobalSearchScope projectScope(Project project) {
    String base = project.getBasePath();
    return new FilterScope(project, "Project", f -> base == null || f.getPath().equals(base) || f.getPath().startsWith(base.endsWith("/") ? base : base + "/"));
  }

  public GlobalSearchScope intersectWith(GlobalSearchScope scope) {
    return new FilterScope(myProject, getDisplayName() + " and " + scope.getDisplayName(), f -> contains(f) && scope.contains(f));
  }

  private static final class FilterScope extends GlobalSearchScope {
    private final String myName;
    private final Predicate<VirtualFile> myFilter;

    FilterScope(Project project, String name, Predicate<VirtualFile> filter) {
      super(project);
      myName = name;
      myFilter = filter;
    }

    @Override public boolean contains(VirtualFile file) { return myFilter.test(file); }
    @Override public String getDisplayName() { return myName; }
  }
}
