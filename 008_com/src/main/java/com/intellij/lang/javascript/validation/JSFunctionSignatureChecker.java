package com.intellij.lang.javascript.validation;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks calls and new expressions against the signature of what they call: the number of arguments, the type of each
 * argument against its parameter, and that the callee can be called at all. Problems go through the type checker.
 */
public class JSFunctionSignatureChecker {
  protected final JSTypeChecker myTypeChecker;

  public JSFunctionSignatureChecker(@NotNull JSTypeChecker typeChecker) {
    myTypeChecker = typeChecker;
  }

  /** Checks a call whose callee resolves to exactly one element (an unresolved callee is the reference checker's). */
  public void checkFunction(@NotNull JSCallExpression node) {
    JSExpression methodExpression = node.getMethodExpression();
    if (!(methodExpression instanceof JSReferenceExpression)) return;
    ResolveResult[] results = ((JSReferenceExpression)methodExpression).multiResolve(false);
    // Overloaded and unresolved callees are skipped: checks run only against a single valid
    // target.
    if (results.length != 1 || !results[0].isValidResult()) return;
    PsiElement target = results[0].getElement();
    processMethodExpressionResolveResult(node, (JSReferenceExpression)methodExpression, target,
                                         target instanceof JSTypeOwner ? ((JSTypeOwner)target).getJSType() : null);
  }

  /** Checks the call against one target of its callee; false stops further checks on it. */
  protected boolean processMethodExpressionResolveResult(JSCallExpression node, JSReferenceExpression reference, PsiElement resolveResult,
                                                         JSType type) {
    // A class is checked against its constructor only in a new expression; a plain call of a class
    // reports nothing here.
    if (resolveResult instanceof JSClass) {
      if (node instanceof JSNewExpression) checkConstructorCall(node, (JSClass)resolveResult);
    }
    else if (resolveResult instanceof JSFunction) {
      checkCallParameters(node, resolveResult, LocalQuickFix.EMPTY_ARRAY);
    }
    else if (type != null && type.getSource().isStrict() && !isCallableType(node instanceof JSNewExpression, type, node)) {
      registerProblem(node, JSBundle.message("javascript.term.does.not.evaluate.to.function"));
    }
    return true;
  }

  /** A class without a constructor takes any arguments. */
  public void checkConstructorCall(@NotNull JSCallExpression node, @NotNull JSClass target) {
    JSFunction constructor = target.getConstructor();
    if (constructor != null) checkCallParameters(node, constructor, LocalQuickFix.EMPTY_ARRAY);
  }

  protected boolean isCallableType(boolean isConstructor, @NotNull JSType type, PsiElement context) {
    return JSTypeUtils.hasFunctionType(type, isConstructor, context);
  }

  /**
   * The argument count must lie between the required and the whole parameter count (a rest parameter takes any number).
   * Arguments are matched to parameters in order; where that matching fails, the next matching that leaves out only
   * optional parameters is tried, and the types are reported against the first matching that fits (else the plain one).
   */
  protected void checkCallParameters(@NotNull JSCallExpression call, @Nullable PsiElement callTarget, @NotNull LocalQuickFix[] quickFixes) {
    if (!(callTarget instanceof JSFunction)) return;
    JSParameterItem[] parameters = ((JSFunction)callTarget).getParameters();
    JSExpression[] arguments = call.getArguments();
    Trinity<Integer, Integer, Boolean> minMax = ValidateTypesUtil.getMinMaxParameters(parameters);
    // A count outside the range stops here, so no argument type is checked; the message names the
    // required count.
    if (arguments.length < minMax.first || arguments.length > minMax.second) {
      registerProblem(call, JSBundle.message("javascript.invalid.number.of.parameters", minMax.first), quickFixes);
      return;
    }
    // One slot per argument that has a parameter: with 4 arguments for (a, ...rest) there are two
    // slots, [0, 1], and the last two arguments go unchecked. The first choice maps argument i to
    // parameter i.
    int[] used = new int[Math.min(arguments.length, parameters.length)];
    for (int i = 0; i < used.length; i++) used[i] = i;
    // Stays the in-order mapping when no choice fits.
    int[] matched = used.clone();
    // Tries each increasing choice of parameters in turn until one type-checks and skips only
    // optional or rest parameters.
    do {
      if (matches(used, arguments, parameters)) {
        matched = used.clone();
        break;
      }
    }
    while (obtainNextMatchedParams(used, parameters));
    for (int i = 0; i < matched.length; i++) {
      JSParameterItem parameter = parameters[matched[i]];
      // Rest parameters and parameters without a declared type are not checked.
      if (parameter.isRest() || parameter.getSimpleType() == null) continue;
      myTypeChecker.checkExpressionIsAssignableToTypeAndReportError(arguments[i], parameter.getSimpleType(),
                                                                    "javascript.argument.type.mismatch",
                                                                    parameter instanceof PsiElement ? (PsiElement)parameter : null, true);
    }
  }

  /**
   * Whether each argument is assignable to its chosen parameter. For (a, b?, c) with two
   * arguments, [0, 2] passes because b is optional.
   */
  private boolean matches(int[] used, JSExpression[] arguments, JSParameterItem[] parameters) {
    // No arguments: nothing to match.
    if (used.length == 0) return true;
    for (int i = 0, p = 0; p < parameters.length; p++) {
      if (i < used.length && used[i] == p) {
        JSType type = parameters[p].getSimpleType();
        if (type != null && !parameters[p].isRest() &&
            !JSResolveUtil.isAssignableJSType(type, myTypeChecker.getExpressionType(arguments[i]), null)) {
          return false;
        }
        i++;
      }
      else if (!parameters[p].isOptional() && !parameters[p].isRest() && p < used[used.length - 1]) {
        return false;
      }
    }
    return true;
  }

  /** Moves the parameter indexes the arguments are matched to on to the next increasing choice; false when there is none. */
  protected boolean obtainNextMatchedParams(int[] usedParams, JSParameterItem[] parameters) {
    int n = usedParams.length;
    for (int i = n - 1; i >= 0; i--) {
      // Slot i can reach at most parameters.length - n + i, which leaves room for the slots after
      // it.
      if (usedParams[i] < parameters.length - n + i) {
        usedParams[i]++;
        // The slots after the raised one restart just above it, keeping the indexes increasing.
        for (int j = i + 1; j < n; j++) usedParams[j] = usedParams[j - 1] + 1;
        return true;
      }
    }
    return false;
  }

  protected void registerProblem(JSCallExpression node, String message, LocalQuickFix... fixes) {
    // The place and the highlight type are picked from the call and its argument list.
    myTypeChecker.registerProblem(ValidateTypesUtil.getPlaceForSignatureProblem(node, node.getArgumentList()), message,
                                  ValidateTypesUtil.getHighlightTypeForTypeOrSignatureProblem(node), fixes);
  }
}
