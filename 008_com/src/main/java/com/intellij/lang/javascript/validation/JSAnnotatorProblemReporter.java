package com.intellij.lang.javascript.validation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the checkers an annotator runs report: error marks in the annotator's holder. A problem may name the inspection it belongs to
 * (so that it can be told apart; the mark is the same).
 */
public class JSAnnotatorProblemReporter extends JSProblemReporter<AnnotationHolder> {
  public JSAnnotatorProblemReporter(@NotNull AnnotationHolder holder) {
    super(holder);
  }

  @Override
  public void registerProblem(@NotNull PsiElement place, @NotNull String message, @Nullable ProblemHighlightType highlightType,
                              LocalQuickFix @NotNull ... fixes) {
    myHolder.createErrorAnnotation(place, message);
  }

  public void registerProblem(@NotNull PsiElement place, @NotNull String message, @Nullable ProblemHighlightType highlightType,
                              @NotNull String inspectionShortName) {
    registerProblem(place, message, highlightType, LocalQuickFix.EMPTY_ARRAY);
  }

  public void registerProblem(@NotNull PsiElement place, @NotNull String message, @Nullable ProblemHighlightType highlightType,
                              IntentionAction @NotNull ... fixes) {
    Annotation annotation = myHolder.createErrorAnnotation(place, message);
    for (IntentionAction fix : fixes) {
      annotation.registerFix(fix);
    }
  }

  /** An error on the part of the element that the range (relative to the element) covers. */
  public void registerProblem(@NotNull PsiElement place, @NotNull TextRange rangeInElement, @NotNull String message,
                              @Nullable ProblemHighlightType highlightType, LocalQuickFix @NotNull ... fixes) {
    myHolder.createErrorAnnotation(rangeInElement.shiftRight(place.getTextRange().getStartOffset()), message);
  }

  public void registerGenericError(@NotNull PsiElement place, @NotNull String message, IntentionAction @NotNull ... fixes) {
    registerProblem(place, message, ProblemHighlightType.GENERIC_ERROR, fixes);
  }

  public void registerGenericError(@NotNull ASTNode place, @NotNull String message, IntentionAction @NotNull ... fixes) {
    registerGenericError(place.getPsi(), message, fixes);
  }
}
