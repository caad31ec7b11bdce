package com.intellij.sql.psi;

import org.jetbrains.annotations.Nullable;

/**
 * Two tables joined.
 */
public interface SqlJoinExpression extends SqlTableExpression {
  /**
   * Either side may be null when absent from the tree.
   */
  @Nullable SqlExpression getLeft();

  @Nullable SqlExpression getRight();
}
