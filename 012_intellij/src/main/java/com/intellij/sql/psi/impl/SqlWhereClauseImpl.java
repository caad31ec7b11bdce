package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlWhereClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * WHERE.
 */
public class SqlWhereClauseImpl extends SqlClauseImpl implements SqlWhereClause {
  public SqlWhereClauseImpl(@NotNull IElementType type) {
    super(type);
  }
}
