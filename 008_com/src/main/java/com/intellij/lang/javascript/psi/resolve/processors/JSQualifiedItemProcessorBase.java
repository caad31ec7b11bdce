package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSEvaluationResultContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Base of processors that take both declarations and the types of qualifiers: namespaces count as types; resolved
 * elements, unknown elements and candidates are ignored unless a subclass takes them.
 */
public abstract class JSQualifiedItemProcessorBase implements JSResolveProcessor, JSTypeProcessor, JSCandidateResultProcessor {
  @Override
  public void processNamespace(@NotNull JSNamespace namespace, @NotNull JSEvaluateContext evaluateContext, PsiElement source) {
    // A namespace reaches process as a type, so subclasses handle namespace and type qualifiers in
    // one place.
    process(namespace, evaluateContext, source);
  }

  /**
   * This method and the two below do nothing. A subclass opts in to resolved elements, unknown
   * elements or candidates by overriding them.
   */
  @Override
  public void processResolvedElement(@NotNull PsiElement element, @NotNull JSEvaluationResultContext evaluateContext) {
  }

  @Override
  public void setUnknownElement(@NotNull PsiElement element) {
  }

  @Override
  public void executeCandidateResult(PsiElement element, String messageKey) {
  }
}
