package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Module resolution of a file no configuration takes in: TypeScript's defaults (node resolution, no base URL, no paths).
 */
final class TypeScriptImportSimpleResolveContextImpl implements TypeScriptImportResolveContext {
  @NotNull private final VirtualFile myFile;

  TypeScriptImportSimpleResolveContextImpl(@NotNull VirtualFile file) {
    myFile = file;
  }

  @Nullable
  @Override
  public VirtualFile getBaseUrl() {
    return null;
  }

  @NotNull
  @Override
  public Collection<JSModulePathSubstitution> getPaths() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getRootDirsFiles() {
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public TypeScriptConfig.ModuleResolution getResolution() {
    // Without a configuration, node resolution applies, with no base URL, paths or root dirs.
    return TypeScriptConfig.ModuleResolution.NODE;
  }

  @Override
  public boolean allowJs() {
    // JavaScript files are never resolved for a file without a configuration.
    return false;
  }

  @Override
  public boolean equals(Object o) {
    // Equal only for the same file, so each file without a configuration gets a context, and so a
    // resolver, of its own.
    return o instanceof TypeScriptImportSimpleResolveContextImpl && myFile.equals(((TypeScriptImportSimpleResolveContextImpl)o).myFile);
  }

  @Override
  public int hashCode() {
    return myFile.hashCode();
  }
}
