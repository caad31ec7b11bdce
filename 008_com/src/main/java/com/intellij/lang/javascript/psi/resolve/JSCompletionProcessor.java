package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * Takes the symbols that completion finds in files and indexes: returns false from doAdd when no more are wanted.
 */
public interface JSCompletionProcessor {
  /**
   * Callers stop offering symbols once this returns false.
   */
  boolean doAdd(@NotNull JSPsiElementBase element);

  PrefixMatcher getPrefixMatcher();

  /** The file completion runs in (its original). */
  PsiFile getTargetFile();

  /** Whether symbols of the file may be offered at all. */
  boolean acceptsFile(PsiFile file);
}
