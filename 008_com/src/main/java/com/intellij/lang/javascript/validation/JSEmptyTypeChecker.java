package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type checker that reports nothing: for files whose type errors another tool reports.
 */
public final class JSEmptyTypeChecker extends JSTypeChecker {
  /**
   * One shared instance; the constructor is private.
   */
  private static final JSEmptyTypeChecker INSTANCE = new JSEmptyTypeChecker();

  private JSEmptyTypeChecker() {
    // The reporter drops every problem and its holder is a bare object, so checks run but nothing
    // is shown.
    super(new JSProblemReporter<Object>(new Object()) {
      @Override
      public void registerProblem(@NotNull PsiElement place, @NotNull String message, @Nullable ProblemHighlightType highlightType,
                                  LocalQuickFix @NotNull ... fixes) {
      }
    });
  }

  @NotNull
  public static JSEmptyTypeChecker getInstance() {
    return INSTANCE;
  }
}
