package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Expressions separated by commas (the arguments of a call, a row of VALUES).
 */
public class SqlExpressionListImpl extends SqlExpressionImpl implements SqlExpressionList {
  public SqlExpressionListImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @NotNull List<SqlExpression> getExpressionList() {
    // Only direct child expressions, in text order; commas and deeper expressions are not
    // included. An empty list gives an empty result.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class);
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    // The type is built the way a select list's type is, from the items in order.
    return SqlImplUtil.getSelectType(getExpressionList(), null);
  }
}
