package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * SELECT and its expressions.
 */
public interface SqlSelectClause extends SqlClause {
  @NotNull List<SqlExpression> getExpressions();
}
