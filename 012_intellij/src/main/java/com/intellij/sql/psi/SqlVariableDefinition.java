package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A variable.
 */
public interface SqlVariableDefinition extends SqlTypedDefinition {
  /**
   * The initial value expression, or null when none is written.
   */
  @Nullable SqlExpression getInitializer();
}
