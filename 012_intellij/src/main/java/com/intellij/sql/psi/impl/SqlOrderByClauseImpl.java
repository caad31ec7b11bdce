package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlOrderByClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ORDER BY.
 */
public class SqlOrderByClauseImpl extends SqlClauseImpl implements SqlOrderByClause {
  /**
   * Adds nothing to SqlClauseImpl beyond the SqlOrderByClause type.
   */
  public SqlOrderByClauseImpl(@NotNull IElementType type) {
    super(type);
  }
}
