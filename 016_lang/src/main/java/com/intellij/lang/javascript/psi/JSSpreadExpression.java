package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "...expression".
 */
public interface JSSpreadExpression extends JSExpression {
  @Nullable
  JSExpression getExpression();
}
