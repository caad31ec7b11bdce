package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What module resolution under a TypeScript configuration works with.
 */
public interface TypeScriptImportResolveContext {
  /** The folder non-relative module names are looked up from ("baseUrl"), or null. */
  @Nullable
  VirtualFile getBaseUrl();

  /** The "paths" mappings (relative to the base URL). */
  @NotNull
  Collection<JSModulePathSubstitution> getPaths();

  /** The folders whose contents count as one ("rootDirs"). */
  @NotNull
  Collection<VirtualFile> getRootDirsFiles();

  /** How non-relative module names resolve: NODE looks in node_modules, CLASSIC in the folders above. */
  @NotNull
  TypeScriptConfig.ModuleResolution getResolution();

  /** Whether JavaScript files are modules too. */
  boolean allowJs();
}
