package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "[a, b]".
 */
public interface JSArrayLiteralExpression extends JSExpression {
  default boolean isEmpty() {
    // True only when getExpressions yields no elements; relies on its NotNull contract.
    return getExpressions().length == 0;
  }

  @NotNull
  default java.util.stream.Stream<JSExpression> getExpressionStream() {
    // The stream follows the array's order.
    return java.util.Arrays.stream(getExpressions());
  }

  @NotNull
  JSExpression[] getExpressions();
}
