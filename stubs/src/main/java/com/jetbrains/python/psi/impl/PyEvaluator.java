// Stand-in for the IDE's Python plug-in: evaluates constant expressions: string literals, their concatenation with +, parentheses
// and names assigned such a value; an evaluator also reads dict literals as maps.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;

import java.util.LinkedHashMap;
import java.util.Map;

public class PyEvaluator {
  private static final int MAX_DEPTH = 10;
  private boolean myEvaluateCollectionItems = true;
  private boolean myAllowExpressionsAsValues;

  public boolean isEvaluateCollectionItems() { return myEvaluateCollectionItems; }
  public void setEvaluateCollectionItems(boolean evaluateCollectionItems) { myEvaluateCollectionItems = evaluateCollectionItems; }
  public boolean isAllowExpressionsAsValues() { return myAllowExpressionsAsValues; }
  public void setAllowExpressionsAsValues(boolean allowExpressionsAsValues) { myAllowExpressionsAsValues = allowExpressionsAsValues; }

  /**
   * The value of the expression: a dict literal gives a map of its evaluated keys to its values (evaluated too unless collection
   * items are not to be); else the constant, or, where there is none, the expression itself if expressions may be values, else null.
   */
  public Object evaluate(PyExpression expression) {
    if (expression != null && expression.getNode().getElementType() == PyElementTypes.DICT_LITERAL_EXPRESSION) {
      Map<Object, Object> map = new LinkedHashMap<>();
      for (PsiElement item : expression.getChildren()) {
        PyExpression[] keyAndValue = com.intellij.psi.util.PsiTreeUtil.getChildrenOfType(item, PyExpression.class);
        if (item.getNode().getElementType() != PyElementTypes.KEY_VALUE_EXPRESSION || keyAndValue == null || keyAndValue.length != 2) continue;
        map.put(evaluate(keyAndValue[0]), myEvaluateCollectionItems ? evaluate(keyAndValue[1]) : keyAndValue[1]);
      }
      return map;
    }
    Object value = evaluate(expression, 0);
    return value == null && myAllowExpressionsAsValues ? expression : value;
  }

  /** The value of the expression when it is a constant of the class, else null. */
  public static <T> T evaluate(PyExpression expression, Class<T> resultClass) {
    Object value = evaluate(expression, 0);
    return resultClass.isInstance(value) ? resultClass.cast(value) : null;
  }

  /**
   * This stub evaluates only strings, + of two strings, parentheses and assigned names; the
   * plug-in's evaluator also evaluates list and tuple literals.
   */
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
