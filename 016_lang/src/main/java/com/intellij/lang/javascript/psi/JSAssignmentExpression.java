package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "left = right" (or another assignment operator).
 */
public interface JSAssignmentExpression extends JSBinaryExpression {
  /**
   * Null when the left side is not a definition expression.
   */
  @Nullable
  JSDefinitionExpression getDefinitionExpression();
}
