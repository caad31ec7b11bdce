package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlSelectStatement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A statement that is a query.
 */
public class SqlSelectStatementImpl extends SqlStatementImpl implements SqlSelectStatement {
  /**
   * All behaviour, declarations included, comes from SqlStatementImpl.
   */
  public SqlSelectStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}
