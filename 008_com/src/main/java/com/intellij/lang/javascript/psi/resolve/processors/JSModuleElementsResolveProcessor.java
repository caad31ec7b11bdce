package com.intellij.lang.javascript.psi.resolve.processors;

import com.intellij.lang.ecmascript6.resolve.JSModuleElementsProcessor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A resolve processor seen as a module elements processor: declarations go to it; types and candidates go to it where
 * it takes them.
 */
public class JSModuleElementsResolveProcessor implements JSModuleElementsProcessor {
  @NotNull private final com.intellij.psi.scope.PsiScopeProcessor myDelegate;

  public JSModuleElementsResolveProcessor(@NotNull com.intellij.psi.scope.PsiScopeProcessor delegate) {
    myDelegate = delegate;
  }

  @Nullable
  @Override
  public String getName() {
    // Only a JSResolveProcessor has a name. Any other delegate yields null, which means every
    // declaration is wanted.
    return myDelegate instanceof JSResolveProcessor ? ((JSResolveProcessor)myDelegate).getName() : null;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    // The delegate's result passes through unchanged, so a false from it stops the scope walk.
    return myDelegate.execute(element, state);
  }

  @Override
  public void process(@NotNull JSType type, @NotNull JSEvaluateContext evaluateContext, PsiElement source) {
    // Types are dropped silently when the delegate is not a JSTypeProcessor.
    if (myDelegate instanceof JSTypeProcessor) ((JSTypeProcessor)myDelegate).process(type, evaluateContext, source);
  }

  @Override
  public void executeCandidateResult(PsiElement element, String messageKey) {
    // Candidates are likewise dropped unless the delegate is a JSCandidateResultProcessor.
    if (myDelegate instanceof JSCandidateResultProcessor) ((JSCandidateResultProcessor)myDelegate).executeCandidateResult(element, messageKey);
  }
}
