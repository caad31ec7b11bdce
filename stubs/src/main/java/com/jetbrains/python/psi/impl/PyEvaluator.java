// Stand-in for the IDE's Python plug-in: evaluates constant expressions: string literals, their concatenation with +, parentheses
// and names assigned such a value.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;

public class PyEvaluator {
  private static final int MAX_DEPTH = 10;

  /** The value of the expression when it is a constant of the class, else null. */
  public static <T> T evaluate(PyExpression expression, Class<T> resultClass) {
    Object value = evaluate(expression, 0);
    return resultClass.isInstance(value) ? resultClass.cast(value) : null;
  }

  private static Object evaluate(PsiElement expression, int depth) {
    if (expression == null || depth > MAX_DEPTH) return null;
    if (expression instanceof PyStringLiteralExpression) return ((PyStringLiteralExpression)expression).getStringValue();
    if (expression.getNode().getElementType() == PyElementTypes.PARENTHESIZED_EXPRESSION) {
      return evaluate(com.intellij.psi.util.PsiTreeUtil.getChildOfType(expression, PyExpression.class), depth + 1);
    }
    if (expression.getNode().getElementType() == PyElementTypes.BINARY_EXPRESSION) {
      PyExpression[] operands = com.intellij.psi.util.PsiTreeUtil.getChildrenOfType(expression, PyExpression.class);
      com.intellij.lang.ASTNode operator = expression.getNode().findChildByType(PyTokenTypes.OPERATOR);
      if (operands != null && operands.length == 2 && operator != null && operator.getText().equals("+")) {
        Object left = evaluate(operands[0], depth + 1), right = evaluate(operands[1], depth + 1);
        if (left instanceof String && right instanceof String) return (String)left + right;
      }
      return null;
    }
    if (expression instanceof PyReferenceExpression) {
      PsiElement target = ((PyReferenceExpression)expression).getReference().resolve();
      if (target instanceof PyTargetExpression) return evaluate(((PyTargetExpression)target).findAssignedValue(), depth + 1);
    }
    return null;
  }
}
