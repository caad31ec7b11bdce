package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "condition ? then : else".
 */
public interface JSConditionalExpression extends JSExpression {
  @Nullable
  JSExpression getCondition();
}
