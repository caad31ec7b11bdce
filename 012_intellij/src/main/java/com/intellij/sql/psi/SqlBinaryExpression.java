package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

/**
 * Two operands joined by an operator.
 */
public interface SqlBinaryExpression extends SqlExpression {
  @Nullable SqlExpression getLOperand();

  @Nullable SqlExpression getROperand();

  @Nullable PsiElement getOpSignElement();

  /**
   * The operator's token type, or null.
   */
  default @Nullable IElementType getOpSign() {
    PsiElement sign = getOpSignElement();
    // A missing operator element gives null instead of failing; otherwise the type comes from the
    // element's AST node.
    return sign == null ? null : sign.getNode().getElementType();
  }
}
