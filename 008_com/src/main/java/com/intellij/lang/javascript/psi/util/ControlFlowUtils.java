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
    // Only a constant that folds to the Boolean false counts. 0 and "" fold to a number and a
    // string, so they are not false here.
    return Boolean.FALSE.equals(ExpressionUtil.computeConstantExpression(expression));
  }

  /**
   * Whether the statement is the last one the containing statement runs: on the way up to it, the statement (or the block,
   * if or labeled statement holding it) is the last statement of each block, and no loop, switch or try is passed.
   */
  public static boolean statementCompletesWithStatement(@org.jetbrains.annotations.NotNull com.intellij.lang.javascript.psi.JSStatement containing,
                                                        @org.jetbrains.annotations.NotNull com.intellij.lang.javascript.psi.JSStatement statement) {
    com.intellij.psi.PsiElement current = statement;
    while (current != containing) {
      com.intellij.psi.PsiElement parent = current.getParent();
      // The top was reached without meeting the containing statement, so it does not hold this
      // one.
      if (parent == null) return false;
      if (parent instanceof com.intellij.lang.javascript.psi.JSBlockStatement) {
        // Comments and whitespace after it are skipped; any later statement in the block would run
        // after this one.
        com.intellij.psi.PsiElement next = current.getNextSibling();
        while (next != null && !(next instanceof com.intellij.lang.javascript.psi.JSStatement)) next = next.getNextSibling();
        if (next != null) return false;
      }
      else if (!(parent instanceof com.intellij.lang.javascript.psi.JSIfStatement) &&
               !(parent instanceof com.intellij.lang.javascript.psi.JSLabeledStatement)) {
        // Any other parent, such as a loop, switch or try, ends the check.
        return false;
      }
      current = parent;
    }
    return true;
  }
}
