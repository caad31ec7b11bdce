package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExplicitTableExpression;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TABLE t: the rows of a table, as a query.
 */
public class SqlExplicitTableExpressionImpl extends SqlExpressionImpl implements SqlExplicitTableExpression {
  public SqlExplicitTableExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @Nullable SqlTableExpression getTableExpression() {
    // TABLE t has no table expression of its own; callers always get null.
    return null;
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    // The type is that of the first reference child, the named table; UNKNOWN when the text has no
    // reference yet.
    SqlReferenceExpression ref = PsiTreeUtil.getChildOfType(this, SqlReferenceExpression.class);
    return ref == null ? SqlType.UNKNOWN : ref.getSqlType();
  }
}
