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
    // The label is a leaf token, so the first direct child statement is the labelled one.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSStatement) return (JSStatement)child;
    }
    return null;
  }

  @NotNull
  String getLabel();

  /** The label's name token, or null. */
  @org.jetbrains.annotations.Nullable
  default com.intellij.psi.PsiElement getLabelIdentifier() {
    String label = getLabel();
    // Returns the first leaf whose text equals the label; composite children are skipped.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null && label != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && label.equals(child.getText())) return child;
    }
    return null;
  }
}
