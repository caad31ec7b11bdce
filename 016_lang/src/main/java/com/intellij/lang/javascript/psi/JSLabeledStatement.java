package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "label: statement".
 */
public interface JSLabeledStatement extends JSStatement {
  /** The labelled statement. */
  @Nullable
  default JSStatement getStatement() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSStatement) return (JSStatement)child;
    }
    return null;
  }

  @NotNull
  String getLabel();
}
