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
}
