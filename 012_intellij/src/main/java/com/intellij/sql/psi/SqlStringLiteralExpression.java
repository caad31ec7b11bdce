package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A string literal.
 */
public interface SqlStringLiteralExpression extends SqlExpression {
  /**
   * The literal's value rather than its written text; may be null.
   */
  @Nullable String getValue();
}
