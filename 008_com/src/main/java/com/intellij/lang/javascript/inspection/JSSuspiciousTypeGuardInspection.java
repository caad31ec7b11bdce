/*
 * Inspection registered as "SuspiciousTypeOfGuard" that visits binary expressions and dispatches
 * them to the instanceof, typeof and null/undefined checks. For an equality-like operator, both
 * operands are first reduced to reference candidates. The typeof and null/undefined checks then
 * run with the operands in both orders, so one expression can get more than one report. Every
 * check uses the highlight type from getProblemHighlighter.
 */
package com.intellij.lang.javascript.inspection;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSuspiciousTypeGuardInspection extends JSInspection {

  @NotNull
  @Override
  public String getShortName() {
    return "SuspiciousTypeOfGuard";
  }

  @NotNull
  @Override
  protected PsiElementVisitor createVisitor(@NotNull ProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    JSElementVisitor visitor = new JSElementVisitor() {

      @Override
      public void visitJSBinaryExpression(JSBinaryExpression expression) {
        IElementType sign = expression.getOperationSign();

        // An `instanceof` expression goes only to the instanceof check and skips the equality
        // checks below.
        if (sign == JSTokenTypes.INSTANCEOF_KEYWORD) {
          JSSuspiciousInstanceofCheck.checkInstanceOfGuard(holder, expression, getProblemHighlighter());
          return;
        }
        else if (!isEqualityLikeSign(sign)) {
          return;
        }

        // Both operands pass through getReferenceCandidate before any check, and a null result for
        // either side ends the visit.
        final JSExpression left = JSTypeGuardUtil.getReferenceCandidate(expression.getLOperand());
        final JSExpression right = JSTypeGuardUtil.getReferenceCandidate(expression.getROperand());
        if (left == null || right == null) return;

        final JSPrefixExpression leftTypeOf = JSTypeGuardChecker.getTypeOfPrefixExpression(left);
        // The cast to JSLiteralExpression depends on isStringLiteralExpression having matched that
        // same operand.
        if (leftTypeOf != null && JSTypeGuardChecker.isStringLiteralExpression(right)) {
          JSSuspiciousTypeOfCheck.checkTypeofGuard(holder, expression, leftTypeOf, (JSLiteralExpression)right, sign, getProblemHighlighter());
        }
        final JSPrefixExpression rightTypeOf = JSTypeGuardChecker.getTypeOfPrefixExpression(right);
        if (rightTypeOf != null && JSTypeGuardChecker.isStringLiteralExpression(left)) {
          JSSuspiciousTypeOfCheck.checkTypeofGuard(holder, expression, rightTypeOf, (JSLiteralExpression)left, sign, getProblemHighlighter());
        }
        // A null or undefined operand on the left makes the right operand the candidate; the next
        // check handles the mirrored order.
        if (JSTypeGuardChecker.isUndefinedOrNullExpression(left)) {
          JSSuspiciousNullOrUndefinedCheck.checkNullOrUndefinedGuard(holder, expression, sign, right, left, getProblemHighlighter());
        }
        if (JSTypeGuardChecker.isUndefinedOrNullExpression(right)) {
          JSSuspiciousNullOrUndefinedCheck.checkNullOrUndefinedGuard(holder, expression, sign, left, right, getProblemHighlighter());
        }
      }
    };
    return visitor;
  }

  @NotNull
  protected ProblemHighlightType getProblemHighlighter() {
    return ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
  }

  @Contract("null->false")
  private static boolean isEqualityLikeSign(@Nullable IElementType sign) {
    // Accepts only `==`, `!=`, `!==` and `===`. A null sign matches none of them and yields false.
    return sign == JSTokenTypes.EQEQ || sign == JSTokenTypes.NE || sign == JSTokenTypes.NEQEQ || sign == JSTokenTypes.EQEQEQ;
  }
}
