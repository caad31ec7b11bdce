package com.intellij.lang.javascript.index;

import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Collects what indexing a file yields beyond its stubs.
 */
public class JSIndexContentBuilder {
  @NotNull final PsiFile myFile;

  public JSIndexContentBuilder(@NotNull PsiFile file) {
    // The file being indexed, visible within the package.
    myFile = file;
  }
}
