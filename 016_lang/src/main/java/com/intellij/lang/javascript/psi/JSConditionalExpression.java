package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "condition ? then : else".
 */
public interface JSConditionalExpression extends JSExpression {
  /** The expression after "?". */
  @Nullable
  default JSExpression getThen() {
    // Collects the direct child expressions in order: condition, then, else. The second one is the
    // then branch.
    java.util.List<JSExpression> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSExpression) result.add((JSExpression)child);
    }
    return result.size() > 1 ? result.get(1) : null;
  }

  /** The expression after ":". */
  @Nullable
  default JSExpression getElse() {
    // The third direct child expression; null when fewer than three are present, as in an
    // unfinished "a ? b".
    java.util.List<JSExpression> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSExpression) result.add((JSExpression)child);
    }
    return result.size() > 2 ? result.get(2) : null;
  }

  @Nullable
  JSExpression getCondition();
}
