package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * CREATE VIEW.
 */
public interface SqlCreateViewStatement extends SqlCreateStatement {
  /**
   * May be null, so code that reads the view's columns has to check first.
   */
  @Nullable SqlQueryExpression getQueryExpression();
}
