package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlGroupByClause;

import org.jetbrains.annotations.NotNull;

/**
 * GROUP BY.
 */
public class SqlGroupByClauseImpl extends SqlClauseImpl implements SqlGroupByClause {
  /**
   * Adds nothing to SqlClauseImpl beyond the SqlGroupByClause type.
   */
  public SqlGroupByClauseImpl(@NotNull IElementType type) {
    super(type);
  }
}
