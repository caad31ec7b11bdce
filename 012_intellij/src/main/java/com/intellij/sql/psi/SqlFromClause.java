package com.intellij.sql.psi;

/**
 * FROM.
 */
public interface SqlFromClause extends SqlClause {
  /**
   * The first table of the clause (null while none is written).
   */
  @org.jetbrains.annotations.Nullable SqlExpression getFromExpression();
}
