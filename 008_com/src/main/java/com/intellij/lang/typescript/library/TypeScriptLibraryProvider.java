package com.intellij.lang.typescript.library;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig.LanguageTarget;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import gnu.trove.TIntHashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TypeScript's standard library files ("lib.d.ts", "lib.es2015.core.d.ts", ...): the bundled ones and the custom ones of the
 * project's TypeScript service directory (the project service is TypeScriptLibraryProviderImpl).
 */
public interface TypeScriptLibraryProvider {
  /**
   * Null when the project has no such service, and then the static helpers below see no library
   * files at all.
   */
  @Nullable
  static TypeScriptLibraryProvider getService(@NotNull Project project) {
    return project.getService(TypeScriptLibraryProvider.class);
  }

  /** The bundled and the custom library files. */
  @NotNull
  static Set<VirtualFile> getAllLibraries(@NotNull Project project) {
    TypeScriptLibraryProvider provider = getService(project);
    if (provider == null) return Collections.emptySet();
    // A fresh copy, so adding the custom files leaves the provider's set untouched, and a set, so
    // a file both bundled and custom appears once.
    Set<VirtualFile> result = new HashSet<>(provider.getAllBundledLibraries());
    result.addAll(provider.getAllCustomLibraries());
    return result;
  }

  /** Whether the file is one of the library files (bundled or custom). */
  static boolean checkLibraryFile(@NotNull Project project, @NotNull VirtualFile file) {
    TypeScriptLibraryProvider provider = getService(project);
    // Without the service, no file counts as a library file.
    return provider != null && provider.isLibraryOrBundledLibraryFile(file);
  }

  @NotNull
  Set<VirtualFile> getAllBundledLibraries();

  /** The file ids of the library files in use (the custom ones where set, else the bundled ones). */
  @NotNull
  TIntHashSet getEffectiveLibrariesIds();

  @NotNull
  Set<VirtualFile> getAllCustomLibraries();

  /** The file ids of the bundled (else the custom) library files. */
  @NotNull
  TIntHashSet getLibrariesIds(boolean bundled);

  Collection<VirtualFile> getCurrentLibraries();

  @NotNull
  GlobalSearchScope getFileTypeRestrictedScope(@NotNull GlobalSearchScope moduleAndLibraryScope, @NotNull VirtualFile file);

  boolean isLibraryFile(@Nullable VirtualFile file);

  boolean isLibraryOrBundledLibraryFile(@Nullable VirtualFile file);

  /** Whether the name is the name of one of the library files in use. */
  boolean isLibraryFileName(@NotNull String fileName);

  @Nullable
  VirtualFile findLibraryByShortName(@NotNull String shortLibraryName);

  /** The library files a file sees: those of its tsconfig.json's target and "lib" option. */
  @NotNull
  Set<VirtualFile> getPredefinedLibraries(@NotNull VirtualFile file);

  @NotNull
  Set<VirtualFile> getLibsForTarget(@NotNull Project project, @Nullable LanguageTarget target);
}
