// Stand-in for the host IDE's platform: a set of files of a project to search in.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.Predicate;

/**
 * Both isSearch methods give true here unless overridden; in the host they are abstract.
 */
public abstract class GlobalSearchScope extends SearchScope {
  private final Project myProject;

  protected GlobalSearchScope(Project project) { myProject = project; }

  protected GlobalSearchScope() { this(null); }

  /** Whether the scope takes in the module's content. */
  public boolean isSearchInModuleContent(com.intellij.openapi.module.Module aModule) { return true; }

  /** Whether the scope takes in libraries. */
  public boolean isSearchInLibraries() { return true; }

  public Project getProject() { return myProject; }

  /** Whether the file is in the scope (the host's file filter). */
  public boolean accept(VirtualFile file) { return contains(file); }

  /** The scope of no files. */
  public static final GlobalSearchScope EMPTY_SCOPE = new FilterScope(null, "Empty", f -> false);

  public static GlobalSearchScope allScope(Project project) { return new FilterScope(project, "All", f -> true); }
  /**
   * The host goes by the project's content roots; this stub by paths under the base path, taking
   * every file when there is none.
   */
  public static GlobalSearchScope projectScope(Project project) {
    String base = project.getBasePath();
    return new FilterScope(project, "Project", f -> base == null || f.getPath().equals(base) || f.getPath().startsWith(base.endsWith("/") ? base : base + "/"));
  }

  /** The one file of the project. */
  public static GlobalSearchScope fileScope(Project project, VirtualFile vFile) {
    return new FilterScope(project, "File " + (vFile == null ? "" : vFile.getName()), f -> f.equals(vFile));
  }

  /** The one file. */
  public static GlobalSearchScope fileScope(com.intellij.psi.PsiFile file) {
    VirtualFile vFile = file.getVirtualFile();
    return new FilterScope(file.getProject(), "File " + file.getName(), f -> f.equals(vFile));
  }

  /** The module's files and those of the modules and libraries it depends on (in this host: the project's files and any other). */
  public static GlobalSearchScope moduleWithLibrariesScope(com.intellij.openapi.module.Module module) { return allScope(module.getProject()); }
  public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(com.intellij.openapi.module.Module module) { return allScope(module.getProject()); }

  /** The module's files and those of the modules depending on it (in this host: the project's files). */
  public static GlobalSearchScope moduleWithDependentsScope(com.intellij.openapi.module.Module module) { return projectScope(module.getProject()); }

  /** The given files of the project. */
  public static GlobalSearchScope filesScope(Project project, java.util.Collection<? extends VirtualFile> files) {
    java.util.Set<VirtualFile> set = new java.util.HashSet<>(files);
    return new FilterScope(project, "Files", set::contains);
  }

  /** The scope's files of the given file types. */
  public static GlobalSearchScope getScopeRestrictedByFileTypes(GlobalSearchScope scope, com.intellij.openapi.fileTypes.FileType... fileTypes) {
    java.util.List<com.intellij.openapi.fileTypes.FileType> types = java.util.Arrays.asList(fileTypes);
    return new FilterScope(scope.getProject(), scope.getDisplayName() + " restricted by file types", f -> scope.contains(f) && types.contains(f.getFileType()));
  }

  public GlobalSearchScope uniteWith(GlobalSearchScope scope) {
    return new FilterScope(myProject, getDisplayName() + " or " + scope.getDisplayName(), f -> contains(f) || scope.contains(f));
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
