package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlSelectIntoClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * INTO variables of SELECT.
 */
public class SqlSelectIntoClauseImpl extends SqlClauseImpl implements SqlSelectIntoClause {
  /**
   * This adds no behaviour to SqlClauseImpl; only the interface it implements sets it apart.
   */
  public SqlSelectIntoClauseImpl(@NotNull IElementType type) {
    super(type);
  }
}
