package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "[a, b]".
 */
public interface JSArrayLiteralExpression extends JSExpression {
  @NotNull
  JSExpression[] getExpressions();
}
