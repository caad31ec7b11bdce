package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "label: statement".
 */
public interface JSLabeledStatement extends JSStatement {
  @NotNull
  String getLabel();
}
