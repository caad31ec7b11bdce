package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypeCastExpression;
import com.intellij.sql.psi.SqlTypeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value converted to a type (CAST(x AS t), x::t): its type is the written one.
 */
public class SqlTypeCastExpressionImpl extends SqlExpressionImpl implements SqlTypeCastExpression {
  public SqlTypeCastExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @Nullable SqlExpression getExpression() {
    return PsiTreeUtil.getChildOfType(this, SqlExpression.class);
  }

  @Override
  public @Nullable SqlTypeElement getTypeElement() {
    return PsiTreeUtil.getChildOfType(this, SqlTypeElement.class);
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    SqlTypeElement type = getTypeElement();
    return type == null ? SqlType.UNKNOWN : type.getSqlType();
  }
}
