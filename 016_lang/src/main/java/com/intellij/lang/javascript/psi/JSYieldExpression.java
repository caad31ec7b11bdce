package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "yield expression".
 */
public interface JSYieldExpression extends JSExpression {
  @Nullable
  JSExpression getExpression();

  /** Whether it is "yield* expression" (it yields each value of an iterable). */
  default boolean isIterable() {
    // Looks only at tokens before the operand, so a "*" inside the expression is not taken for
    // "yield*".
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null && !(child instanceof JSExpression); child = child.getNextSibling()) {
      if ("*".equals(child.getText())) return true;
    }
    return false;
  }
}
