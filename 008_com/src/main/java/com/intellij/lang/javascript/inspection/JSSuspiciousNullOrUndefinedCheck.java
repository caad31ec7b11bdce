/*
 * Reports an equality or inequality test against null or undefined when the tested reference's
 * type decorations already include every decoration the comparison looks for, so its result is
 * fixed. The report carries simplify fixes from JSSuspiciousTypeUtil.
 */
package com.intellij.lang.javascript.inspection;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.psi.tree.IElementType;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSSuspiciousNullOrUndefinedCheck {
  static void checkNullOrUndefinedGuard(@NotNull ProblemsHolder holder,
                                        @NotNull JSBinaryExpression binaryExpression,
                                        @NotNull IElementType sign,
                                        @NotNull JSExpression candidate,
                                        @NotNull JSExpression nullOrUndefinedExpression,
                                        @NotNull ProblemHighlightType problemHighlightType) {
    // Only references that the type-guard checker can narrow are examined. For any other
    // expression the check stops early.
    if (!JSTypeGuardChecker.isNarrowableReference(candidate)) {
      return;
    }
    // `==` and `===` count as equality, and `!=` and `!==` count as inequality. The loose
    // operators `==` and `!=` also set isDoubleEq, which is passed to the decoration lookup.
    final boolean isEqualCheckToNullOrUndefined = sign == JSTokenTypes.EQEQ || sign == JSTokenTypes.EQEQEQ;
    final boolean isDoubleEq = sign == JSTokenTypes.EQEQ || sign == JSTokenTypes.NE;
    final Set<JSDecoratedType.TypeDecoration> decoratorsToCheck =
      JSTypeGuardChecker.getDecoratorsForNullOrUndefinedExpression(isDoubleEq, nullOrUndefinedExpression, false);
    if (decoratorsToCheck.isEmpty()) {
      return;
    }
    if (candidate instanceof JSReferenceExpression) {
      final Set<JSDecoratedType.TypeDecoration> decorators =
        JSTypeGuardChecker.getDecoratorsForExpression((JSReferenceExpression)candidate);

      // If even one expected decoration is missing from the reference's type, the comparison can
      // go either way and is not reported.
      if (!decorators.containsAll(decoratorsToCheck)) {
        return;
      }
    }
    else {
      return;
    }

    // Worked case: for `x === null`, isEqualCheckToNullOrUndefined is true and value is false, so
    // the "false" message is used and getSimplifyFixes receives true.
    boolean value = !isEqualCheckToNullOrUndefined;
    holder.registerProblem(binaryExpression, value ? JSBundle.message("javascript.true.null.or.undefined.guard")
                                                   : JSBundle.message("javascript.false.null.or.undefined.guard"),
                           problemHighlightType, JSSuspiciousTypeUtil.getSimplifyFixes(binaryExpression, !value));
  }
}
