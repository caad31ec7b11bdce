package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlHavingClause;

import org.jetbrains.annotations.NotNull;

/**
 * HAVING.
 */
public class SqlHavingClauseImpl extends SqlClauseImpl implements SqlHavingClause {
  /**
   * Adds nothing to SqlClauseImpl beyond the SqlHavingClause type.
   */
  public SqlHavingClauseImpl(@NotNull IElementType type) {
    super(type);
  }
}
