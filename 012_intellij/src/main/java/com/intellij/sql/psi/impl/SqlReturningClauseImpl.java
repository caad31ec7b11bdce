package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlReturningClause;
import com.intellij.sql.psi.SqlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * RETURNING (or OUTPUT) of a data-changing statement: its type is the row of its expressions.
 */
public class SqlReturningClauseImpl extends SqlClauseImpl implements SqlReturningClause {
  public SqlReturningClauseImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @NotNull SqlType getSqlType() {
    // The row has one column for each expression that is a direct child, in the order written.
    return SqlImplUtil.getSelectType(PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class), null);
  }
}
