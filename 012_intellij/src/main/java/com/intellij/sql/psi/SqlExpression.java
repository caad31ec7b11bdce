package com.intellij.sql.psi;

import org.jetbrains.annotations.NotNull;

/**
 * An expression: its value has an SQL type.
 */
public interface SqlExpression extends SqlCompositeElement {
  /**
   * Never null, so callers need no check before reading the type.
   */
  @NotNull SqlType getSqlType();
}
