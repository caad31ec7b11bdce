package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSExpression;

import org.jetbrains.annotations.Nullable;

/**
 * What the control flow of a statement does with a condition.
 */
public final class ControlFlowUtils {
  private ControlFlowUtils() { }

  /** Whether the condition is a constant that is always false. */
  public static boolean isFalse(@Nullable JSExpression expression) {
    return Boolean.FALSE.equals(ExpressionUtil.computeConstantExpression(expression));
  }
}
