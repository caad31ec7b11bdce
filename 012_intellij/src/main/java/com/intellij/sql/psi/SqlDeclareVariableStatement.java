package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A declaration of a variable with its initial value.
 */
public interface SqlDeclareVariableStatement extends SqlDeclareStatement {
  /**
   * May be null; check it before reading the initial value's type.
   */
  @Nullable SqlExpression getInitializer();
}
