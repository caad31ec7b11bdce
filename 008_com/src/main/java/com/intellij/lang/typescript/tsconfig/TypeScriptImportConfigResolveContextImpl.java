package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Module resolution as a configuration sets it up: its base URL, paths, root dirs and resolution kind.
 */
final class TypeScriptImportConfigResolveContextImpl implements TypeScriptImportResolveContext {
  @NotNull private final TypeScriptConfig myConfig;

  TypeScriptImportConfigResolveContextImpl(@NotNull TypeScriptConfig config) {
    myConfig = config;
  }

  @Nullable
  @Override
  public VirtualFile getBaseUrl() {
    return myConfig.getBaseUrl();
  }

  @NotNull
  @Override
  public Collection<JSModulePathSubstitution> getPaths() {
    return myConfig.getPaths();
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getRootDirsFiles() {
    return myConfig.getRootDirsFiles();
  }

  @NotNull
  @Override
  public TypeScriptConfig.ModuleResolution getResolution() {
    // The effective resolution kind is used, not the raw setting.
    return myConfig.getEffectiveResolution();
  }

  @Override
  public boolean allowJs() {
    return myConfig.allowJs();
  }

  @Override
  public boolean equals(Object o) {
    // Two contexts of the same tsconfig file are equal even when their configuration objects
    // differ. Resolver equality and hashing rest on this.
    return o instanceof TypeScriptImportConfigResolveContextImpl &&
           myConfig.getConfigFile().equals(((TypeScriptImportConfigResolveContextImpl)o).myConfig.getConfigFile());
  }

  @Override
  public int hashCode() {
    return myConfig.getConfigFile().hashCode();
  }
}
