package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A call made inside a function to another function that takes the same parameters: "f(a, b) { return g(|) }", where the
 * caller's parameters can be handed on as they are.
 */
public final class TypeScriptDelegatingMethodsUtil {
  private TypeScriptDelegatingMethodsUtil() {
  }

  public interface DelegationCandidateProcessor {
    void process(@NotNull JSExpression methodExpression,
                 @NotNull JSFunction container,
                 @NotNull JSFunction candidateFunction,
                 @NotNull JSParameterList parameterList,
                 @NotNull JSParameterList candidateFunctionParameterList);
  }

  /**
   * Where the location is the first argument of a call in a function with parameters, hands the processor the call's
   * method expression, the function around, the called function and both parameter lists.
   */
  public static void processDelegationCandidates(@NotNull JSReferenceExpression location,
                                                 @NotNull DelegationCandidateProcessor processor,
                                                 boolean strict) {
    // A qualified reference such as "this.a" is not a bare name that can be handed on.
    if (location.getQualifier() != null) return;
    PsiElement argumentList = location.getParent();
    if (!(argumentList instanceof JSArgumentList) || !(argumentList.getParent() instanceof JSCallExpression)) return;
    JSExpression[] arguments = ((JSArgumentList)argumentList).getArguments();
    // Only the first argument counts: in "g(a, |)" nothing is reported.
    if (arguments.length == 0 || arguments[0] != location) return;
    JSExpression methodExpression = ((JSCallExpression)argumentList.getParent()).getMethodExpression();
    // Calls through other expressions, such as "f()()", are skipped because there is no reference
    // to resolve.
    if (!(methodExpression instanceof JSReferenceExpression)) return;
    // The nearest enclosing function is used, not an outer one.
    JSFunction container = PsiTreeUtil.getParentOfType(location, JSFunction.class);
    if (container == null) return;
    JSParameterList parameterList = container.getParameterList();
    if (parameterList == null || parameterList.getParameters().length == 0) return;
    PsiElement resolved = ((JSReferenceExpression)methodExpression).resolve();
    // An unresolved call is skipped, and so is a call of the function to itself when strict is
    // set.
    if (!(resolved instanceof JSFunction) || resolved == container && strict) return;
    JSParameterList candidateList = ((JSFunction)resolved).getParameterList();
    if (candidateList == null || candidateList.getParameters().length == 0) return;
    processor.process(methodExpression, container, (JSFunction)resolved, parameterList, candidateList);
  }

  /**
   * The function whose parameters the call takes: the one around when the called one takes as many parameters, the
   * called one (invertedOrder set) when it takes fewer and each is named like one around; null when they do not match.
   */
  @Nullable
  public static JSFunction getMethodToTakeParametersFrom(@NotNull JSExpression methodExpression,
                                                        @NotNull JSFunction container,
                                                        @NotNull JSFunction candidateFunction,
                                                        @NotNull JSParameterList parameterList,
                                                        @NotNull JSParameterList candidateFunctionParameterList,
                                                        @NotNull Ref<Boolean> invertedOrder,
                                                        boolean strict) {
    JSParameterListElement[] own = parameterList.getParameters();
    JSParameterListElement[] called = candidateFunctionParameterList.getParameters();
    // Equal counts are enough and names are not compared: "f(a, b)" calling "g(x, y)" gives f.
    if (own.length == called.length) return container;
    if (called.length > own.length) return null;
    // With fewer called parameters, each must be named like one around, in any order: "f(a, b, c)"
    // calling "g(c, a)" gives g. An unnamed called parameter never matches.
    for (JSParameterListElement parameter : called) {
      boolean found = false;
      for (JSParameterListElement ownParameter : own) {
        if (ownParameter.getName() != null && ownParameter.getName().equals(parameter.getName())) found = true;
      }
      if (!found) return null;
    }
    // The ref is set only on this path, so callers must give it a starting value.
    invertedOrder.set(true);
    return candidateFunction;
  }
}
