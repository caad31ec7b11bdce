package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A value cast to a type.
 */
public interface SqlTypeCastExpression extends SqlExpression {
  /**
   * The value being cast; null, like the type element, when absent.
   */
  @Nullable SqlExpression getExpression();

  @Nullable SqlTypeElement getTypeElement();
}
