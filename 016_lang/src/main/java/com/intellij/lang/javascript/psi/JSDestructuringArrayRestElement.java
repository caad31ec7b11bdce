package com.intellij.lang.javascript.psi;
import org.jetbrains.annotations.Nullable;

/**
 * The rest element of an array pattern ("...rest" in "[a, ...rest] = x").
 */
public interface JSDestructuringArrayRestElement extends JSDestructuringElement {
  /**
   * The first direct child variable; null when there is no direct child variable.
   */
  @Nullable
  default JSVariable getVariable() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSVariable) return (JSVariable)child;
    }
    return null;
  }
}
