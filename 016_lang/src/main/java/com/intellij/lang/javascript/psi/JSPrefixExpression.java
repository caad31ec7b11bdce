package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "operator expression".
 */
public interface JSPrefixExpression extends JSExpression {
  @Nullable
  JSExpression getExpression();

  /**
   * The operator's token type, such as ! or -; may be null.
   */
  @Nullable
  com.intellij.psi.tree.IElementType getOperationSign();
}
