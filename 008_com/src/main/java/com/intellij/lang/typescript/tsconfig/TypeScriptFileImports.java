package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files a TypeScript configuration's files import.
 */
public interface TypeScriptFileImports {
  /** The files the configuration takes in. */
  @NotNull
  Set<VirtualFile> getRootFiles();

  /** The file the module name resolves to from the containing file, or null. */
  @Nullable
  VirtualFile resolveFile(@NotNull String moduleName, @NotNull VirtualFile containingFile);

  /** The files the file imports (or references). */
  @NotNull
  Set<VirtualFile> getOutFiles(@NotNull VirtualFile file);

  /** Whether the configuration's patterns (or files list) take the file in. */
  boolean includesInPattern(@NotNull VirtualFile file);
}
