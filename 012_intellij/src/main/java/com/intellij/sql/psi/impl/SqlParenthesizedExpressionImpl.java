package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlParenthesizedExpression;
import com.intellij.sql.psi.SqlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression in parentheses (a value, or a query used as a value or a table).
 */
public class SqlParenthesizedExpressionImpl extends SqlExpressionImpl implements SqlParenthesizedExpression {
  public SqlParenthesizedExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @Nullable SqlExpression getExpression() {
    // The first expression child, or null for empty parentheses.
    return PsiTreeUtil.getChildOfType(this, SqlExpression.class);
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    SqlExpression expression = getExpression();
    // The inner expression's type passes through unchanged. Empty parentheses give UNKNOWN.
    return expression == null ? SqlType.UNKNOWN : expression.getSqlType();
  }
}
