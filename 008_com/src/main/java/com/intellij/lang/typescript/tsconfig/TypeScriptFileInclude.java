package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Which files a TypeScript configuration takes in.
 */
public interface TypeScriptFileInclude {
  /** Whether the configuration takes the file in (by its files list or its patterns). */
  boolean accept(@NotNull VirtualFile file);

  /** The files the configuration starts from (those it takes in), before what they import. */
  @NotNull
  Set<VirtualFile> getRootFiles(@NotNull Project project);
}
