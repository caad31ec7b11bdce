package com.intellij.javascript.nodejs.library;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the package.json of an installed package (node_modules/NAME/package.json, NAME possibly "@scope/name") is added,
 * changed or removed.
 */
public interface NodeModulesPackageJsonListener {
  enum ChangeType { ADDED, CHANGED, REMOVED }

  /**
   * Called once per matching file event, for each listener registered at that time. A scoped
   * package's name includes its scope.
   */
  void onChange(@NotNull String packageName, @NotNull VirtualFile packageJson, @NotNull ChangeType changeType);
}
