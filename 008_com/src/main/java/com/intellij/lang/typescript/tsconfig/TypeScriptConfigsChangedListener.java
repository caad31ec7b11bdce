package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the TypeScript configurations of a project change.
 */
public interface TypeScriptConfigsChangedListener {
  /**
   * Called after an update, with the configuration files it concerns.
   */
  void afterUpdate(@NotNull Collection<VirtualFile> configs);
}
