package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.processors.JSCandidateResultProcessor;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * Takes what a module provides: its exported declarations, the types of what it exports, and the declarations that
 * cannot be used from outside as candidates.
 */
public interface JSModuleElementsProcessor extends JSResolveProcessor, JSCandidateResultProcessor {
  void process(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext, PsiElement source);
}
