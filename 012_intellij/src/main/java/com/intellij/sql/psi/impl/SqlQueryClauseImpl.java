package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlQueryClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A clause of a query after its table part (LIMIT, OFFSET, FETCH, FOR UPDATE).
 */
public class SqlQueryClauseImpl extends SqlClauseImpl implements SqlQueryClause {
  /**
   * The element type picks which clause this is; all behaviour comes from SqlClauseImpl.
   */
  public SqlQueryClauseImpl(@NotNull IElementType type) {
    super(type);
  }
}
