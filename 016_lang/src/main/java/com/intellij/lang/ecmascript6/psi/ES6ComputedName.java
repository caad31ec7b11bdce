package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "[expression]" as a property name.
 */
public interface ES6ComputedName extends com.intellij.lang.javascript.psi.JSElement {
  /** The name when the expression is a constant (string or number literal), else null. */
  @Nullable
  default String getExpressionAsPropertyName() {
    // Only quoted and numeric literals yield a name; any other expression, or none, gives null.
    com.intellij.lang.javascript.psi.JSExpression expression = getExpression();
    if (expression instanceof com.intellij.lang.javascript.psi.JSLiteralExpression) {
      com.intellij.lang.javascript.psi.JSLiteralExpression literal = (com.intellij.lang.javascript.psi.JSLiteralExpression)expression;
      if (literal.isQuotedLiteral() || literal.isNumericLiteral()) return literal.getStringValue();
    }
    return null;
  }

  /** The text when the expression is a plain or dotted reference ("Symbol.iterator"), else null. */
  @Nullable
  default String getExpressionAsReferenceName() {
    com.intellij.lang.javascript.psi.JSExpression expression = getExpression();
    // Every link of the qualifier chain must be a reference, so "a.b().c" gives null while
    // "Symbol.iterator" passes.
    for (com.intellij.lang.javascript.psi.JSExpression e = expression; e != null; ) {
      if (!(e instanceof com.intellij.lang.javascript.psi.JSReferenceExpression)) return null;
      e = ((com.intellij.lang.javascript.psi.JSReferenceExpression)e).getQualifier();
    }
    // The text is returned as written, dots included; null only when there is no expression.
    return expression != null ? expression.getText() : null;
  }

  @Nullable
  com.intellij.lang.javascript.psi.JSExpression getExpression();
}
