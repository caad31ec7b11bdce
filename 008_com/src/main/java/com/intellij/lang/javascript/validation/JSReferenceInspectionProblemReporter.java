package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the reference checker reports, by kind: unresolved functions, unresolved variables and members not accessible from the
 * place. Each inspection over references takes the kinds it is about.
 */
public interface JSReferenceInspectionProblemReporter {
  /**
   * The three kinds stay apart so that each inspection reports only its own; the highlight type
   * and the fix list may be null.
   */
  void reportUnresolvedFunctionError(@NotNull PsiElement place, @Nullable ProblemHighlightType highlightType, @NotNull String message,
                                     @Nullable List<LocalQuickFix> fixes);

  void reportUnresolvedVariableError(@NotNull PsiElement place, @Nullable ProblemHighlightType highlightType, @NotNull String message,
                                     @Nullable List<LocalQuickFix> fixes);

  void reportAccessibilityError(@NotNull PsiElement place, @Nullable ProblemHighlightType highlightType, @NotNull String message,
                                @Nullable List<LocalQuickFix> fixes);
}
