package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the checkers report what they find: the holder of an inspection's problems (or of an annotator's marks).
 */
public abstract class JSProblemReporter<T> {
  /**
   * Set once by the constructor and shared by every report.
   */
  @NotNull
  protected final T myHolder;

  protected JSProblemReporter(@NotNull T holder) {
    myHolder = holder;
  }

  /**
   * The holder itself, not a copy, so callers write into the same holder as the checkers.
   */
  @NotNull
  public T getHolder() {
    return myHolder;
  }

  /** A problem at the place; a null highlight type leaves the look to the holder. */
  public abstract void registerProblem(@NotNull PsiElement place,
                                       @NotNull String message,
                                       @Nullable ProblemHighlightType highlightType,
                                       LocalQuickFix @NotNull ... fixes);
}
