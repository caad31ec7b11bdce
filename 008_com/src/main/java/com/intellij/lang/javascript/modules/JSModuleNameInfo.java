package com.intellij.lang.javascript.modules;

import org.jetbrains.annotations.NotNull;

/**
 * A module name by which a file can be imported from a place, and what it names.
 */
public interface JSModuleNameInfo {
  /** The name as written in an import ("./a", "lodash/fp"). */
  @NotNull
  String getModuleName();

  /** Whether the name can be written in an import. */
  boolean isValid();
}
