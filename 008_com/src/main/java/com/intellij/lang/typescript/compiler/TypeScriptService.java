package com.intellij.lang.typescript.compiler;

import com.intellij.lang.typescript.compiler.ui.TypeScriptServerServiceSettings;

import org.jetbrains.annotations.Nullable;

/**
 * A service that answers for TypeScript files.
 */
public interface TypeScriptService {
  /** The service's own settings page's settings, or null where it has none besides the compiler settings. */
  @Nullable
  TypeScriptServerServiceSettings getServiceSettings();
}
