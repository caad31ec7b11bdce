/*
 * Declares the project service that answers questions about tsconfig files: which files may see
 * which, per-file id filters, config lookup and parsing, and modification trackers. Provider gets
 * the service from ServiceManager and guards each call. A null, default or disposed project, or a
 * missing service, is treated as having no configs. In that case accessibility is true, hasConfigs
 * is false, the scope is the default resolve scope, lists are empty and parsing gives null.
 * IntPredicate is a one-method int test that Provider wraps into an IdFilter.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.typescript.resolve.GlobalSearchScopeWithIdFilter;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.IdFilter;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public interface TypeScriptConfigService {
  boolean isAccessible(@NotNull VirtualFile scope, @NotNull VirtualFile referencedFile);

  @NotNull
  Condition<VirtualFile> getAccessScope(@NotNull VirtualFile scope);

  @NotNull
  IntPredicate getFilterId(@NotNull VirtualFile scope);

  @Nullable
  TypeScriptConfig getPreferableConfig(@NotNull VirtualFile file);

  @Nullable
  TypeScriptConfig parseConfigFile(@Nullable VirtualFile file);

  /**
   * Provider.getConfigFiles(Project) returns this list of parsed configs rather than
   * getConfigFiles(). TypeScriptConfigLibraryUpdater also reads it and checks each entry for
   * errors.
   */
  @NotNull
  @Deprecated
  List<TypeScriptConfig> getConfigs();

  @NotNull
  List<VirtualFile> getConfigFiles();

  void addChangeListener(@NotNull TypeScriptConfigsChangedListener listener);

  boolean hasConfigs();

  @NotNull
  ModificationTracker getConfigTracker(@Nullable VirtualFile directory);

  /**
   * TypeScriptConfigLibraryUpdater compares this tracker's count before and after scheduling, and
   * drops a write when configs changed in between.
   */
  @NotNull
  ModificationTracker getTracker();

  boolean isImplicitIncludedNodeModulesFile(@NotNull Project project, @NotNull VirtualFile file, @NotNull VirtualFile possibleImplicitDir);

  @NotNull
  Set<VirtualFile> getIncludedFiles(@NotNull VirtualFile file);

  class Provider {
    @Nullable
    public static TypeScriptConfigService get(@NotNull Project project) {
      TypeScriptConfigService configService = ServiceManager.getService(project, TypeScriptConfigService.class);

      return configService;
    }

    public static boolean isAccessible(@NotNull Project project,
                                       @NotNull VirtualFile scope,
                                       @NotNull VirtualFile referencedFile) {
      final TypeScriptConfigService configService = get(project);
      // A missing service restricts nothing, so every reference counts as accessible.
      return configService == null || configService.isAccessible(scope, referencedFile);
    }

    public static boolean isAccessible(@NotNull final PsiElement source, @NotNull final PsiElement reference) {
      final VirtualFile file = PsiUtilCore.getVirtualFile(source);
      final VirtualFile referencedFile = PsiUtilCore.getVirtualFile(reference);

      // When either element has no backing file, no config can apply, so access is allowed.
      if (file == null || referencedFile == null) return true;

      return isAccessible(source.getProject(), file, referencedFile);
    }

    public static boolean hasConfigs(@Nullable Project project) {
      if (!checkProject(project)) {
        return false;
      }

      // checkProject has already confirmed that get(project) is non-null.
      return get(project).hasConfigs();
    }

    public static GlobalSearchScope getConfigResolveScope(@NotNull PsiElement context) {
      final Project project = context.getProject();
      final GlobalSearchScope defaultScope = JSResolveUtil.getResolveScope(context);
      if (!checkProject(project)) return defaultScope;

      final TypeScriptConfigService service =  get(project);
      final VirtualFile virtualFile = PsiUtilCore.getVirtualFile(context);
      if (virtualFile == null) return defaultScope;

      // The predicate is chosen for the file the context lives in, so different files can get
      // different filters.
      final IntPredicate predicate = service.getFilterId(virtualFile);

      final IdFilter filter = new IdFilter() {
        @Override
        public boolean containsFileId(int id) {
          return predicate.contains(id);
        }
      };

      // Joins the default resolve scope with the id filter, so lookups see only files whose ids
      // the predicate accepts.
      return new GlobalSearchScopeWithIdFilter(defaultScope, filter);
    }

    /**
     * Callers depend on a true result to dereference get(project) without a null check.
     */
    private static boolean checkProject(@Nullable final Project project) {
      // Without a registered config service (tsconfig support is not in this build) there are no configs.
      return project != null && !project.isDefault() && !project.isDisposed() && get(project) != null;
    }

    public static TypeScriptConfig parseConfigFile(final Project project, @Nullable final VirtualFile file) {
      // A null file returns null before the service is reached.
      if (file == null || !checkProject(project)) return null;
      return get(project).parseConfigFile(file);
    }

    @NotNull
    @Deprecated
    public static Collection<TypeScriptConfig> getConfigFiles(@Nullable Project project) {
      if (!checkProject(project)) {
        return ContainerUtil.emptyList();
      }

      return get(project).getConfigs();
    }
  }

  @FunctionalInterface
  interface IntPredicate {
    boolean contains(int value);
  }
}
