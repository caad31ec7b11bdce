package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Takes what type evaluation finds for an expression: types, namespaces, and the elements the expression resolved to.
 */
public interface JSTypeProcessor {
  /**
   * Takes one type found for the expression. The source carries no nullness annotation, so
   * implementations should allow null.
   */
  void process(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext, PsiElement source);

  void processNamespace(@NotNull JSNamespace namespace, @NotNull JSEvaluateContext evaluateContext, PsiElement source);

  /**
   * The element the expression resolved to, with the context of the evaluation that found it.
   */
  void processResolvedElement(@NotNull PsiElement element, @NotNull JSEvaluationResultContext evaluateContext);

  /**
   * The evaluation met an element whose type cannot be known.
   */
  void setUnknownElement(@NotNull PsiElement element);
}
