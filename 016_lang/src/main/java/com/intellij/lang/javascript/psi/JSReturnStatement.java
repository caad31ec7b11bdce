package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "return expression".
 */
public interface JSReturnStatement extends JSStatement, JSFunctionExitPoint {
  /**
   * Null for a bare "return;", which returns undefined.
   */
  @Nullable
  JSExpression getExpression();
}
