// Stand-in for the host IDE's platform: a set of files of a project to search in.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public abstract class GlobalSearchScope extends SearchScope {
  public static final GlobalSearchScope EMPTY_SCOPE = new FilterScope(null, "Empty", f -> false);
  private final Project myProject;

  protected GlobalSearchScope(Project project) { myProject = project; }
  protected GlobalSearchScope() { this(null); }

  public Project getProject() { return myProject; }
  public boolean isSearchInLibraries() { return true; }
  public boolean isSearchInModuleContent(Object module) { return true; }

  /** The project's files (and any file the project reads). */
  public static GlobalSearchScope allScope(Project project) { return new FilterScope(project, "All", f -> true); }
  public static GlobalSearchScope everythingScope(Project project) { return allScope(project); }
  public static GlobalSearchScope projectScope(Project project) {
    String base = project.getBasePath();
    return new FilterScope(project, "Project", f -> base == null || f.getPath().equals(base) || f.getPath().startsWith(base.endsWith("/") ? base : base + "/"));
  }
  public static GlobalSearchScope fileScope(Project project, VirtualFile file) { return filesScope(project, java.util.List.of(file)); }
  public static GlobalSearchScope filesScope(Project project, Collection<? extends VirtualFile> files) {
    Set<VirtualFile> set = new HashSet<>(files);
    return new FilterScope(project, "Files", set::contains);
  }

  public GlobalSearchScope intersectWith(GlobalSearchScope scope) {
    return new FilterScope(myProject, getDisplayName() + " and " + scope.getDisplayName(), f -> contains(f) && scope.contains(f));
  }
  public GlobalSearchScope uniteWith(GlobalSearchScope scope) {
    return new FilterScope(myProject, getDisplayName() + " or " + scope.getDisplayName(), f -> contains(f) || scope.contains(f));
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
