package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;

/** Rules about the shape of expressions. */
public final class AnalysisUtils {
  private AnalysisUtils() {
  }

  /** Whether the expression can stand on the left of an assignment: a reference or an indexed access, maybe in parentheses. */
  public static boolean isLHSExpression(JSExpression expression) {
    while (expression instanceof JSParenthesizedExpression) expression = ((JSParenthesizedExpression)expression).getInnerExpression();
    // Parentheses are looked through first, so (a.b) and ((a[0])) count, while a call or a literal
    // does not.
    return expression instanceof JSReferenceExpression || expression instanceof JSIndexedPropertyAccessExpression;
  }
}
