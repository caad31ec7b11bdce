package com.intellij.sql.dialects.postgres.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlClauseImpl;

import org.jetbrains.annotations.NotNull;

/**
 * USING table, ... of DELETE (the tables the condition joins).
 */
public class PgUsingTableListClauseImpl extends SqlClauseImpl {
  /**
   * Only the element type is taken; the clause behaves as any common clause.
   */
  public PgUsingTableListClauseImpl(@NotNull IElementType type) {
    super(type);
  }
}
