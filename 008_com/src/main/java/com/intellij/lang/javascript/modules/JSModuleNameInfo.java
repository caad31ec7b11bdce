package com.intellij.lang.javascript.modules;

import com.intellij.openapi.vfs.VirtualFile;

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

  /** The path the name was made from (with the file's extension). */
  @NotNull
  String getPath();

  /** The file or package folder the name names. */
  @NotNull
  VirtualFile getModuleFileOrDirectory();

  /** The file an import by this name resolves to. */
  @NotNull
  VirtualFile getResolvedFile();
}
