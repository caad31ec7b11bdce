package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** Checks the paths of TypeScript reference comments (the factory hands out the one instance). */
public interface TypeScriptReferencePathValidator {
  /** The files the file's "/// <reference path>" comments name that lie outside the project. */
  @NotNull
  Collection<VirtualFile> getOutOfProjectReferences(@NotNull JSFile file);

  default boolean hasOutOfProjectReferences(@NotNull JSFile file) {
    // Builds the whole collection only to test it for emptiness; an implementation can override
    // this with a cheaper check.
    return !getOutOfProjectReferences(file).isEmpty();
  }

  /**
   * Checks the path of a "/// <reference path>" comment: a path naming a file outside the project is marked (the file can be
   * made a library), and, where errors are reported, a path naming no file.
   */
  void checkReferences(@NotNull com.intellij.psi.PsiComment comment, @NotNull com.intellij.lang.annotation.AnnotationHolder holder,
                       boolean reportErrors);
}
