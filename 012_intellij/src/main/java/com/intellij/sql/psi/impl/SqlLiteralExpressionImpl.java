package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A literal: a number, a boolean, NULL, a date, time, timestamp or interval.
 */
public class SqlLiteralExpressionImpl extends SqlExpressionImpl {
  public SqlLiteralExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    SqlLanguageDialectEx dialect = SqlImplUtil.getSqlDialectSafe(this);
    IElementType type = getNode().getElementType();
    IElementType first = PsiUtilCore.getElementType(getFirstChild());
    SqlType.Category category;
    // The element type decides first. Only the remaining literals are told apart by their first
    // token, and bytes and bit strings share one category. NULL carries no type of its own.
    if (type == SqlCompositeElementTypes.SQL_BOOLEAN_LITERAL) category = SqlType.Category.BOOLEAN;
    else if (type == SqlCompositeElementTypes.SQL_DATE_LITERAL) category = SqlType.Category.DATE;
    else if (type == SqlCompositeElementTypes.SQL_TIME_LITERAL) category = SqlType.Category.TIME;
    else if (type == SqlCompositeElementTypes.SQL_TIMESTAMP_LITERAL) category = SqlType.Category.TIMESTAMP;
    else if (type == SqlCompositeElementTypes.SQL_INTERVAL_LITERAL) category = SqlType.Category.INTERVAL;
    else if (type == SqlCompositeElementTypes.SQL_NULL_LITERAL) category = SqlType.Category.UNKNOWN;
    else if (first == SqlTokens.SQL_INTEGER_TOKEN) category = SqlType.Category.INTEGER;
    else if (first == SqlTokens.SQL_FLOAT_TOKEN) category = SqlType.Category.REAL;
    else if (first == SqlTokens.SQL_BYTES_TOKEN || first == SqlTokens.SQL_BIT_STRING_TOKEN) category = SqlType.Category.BYTES;
    else category = SqlType.Category.UNKNOWN;
    // The category becomes the dialect's default type, so the same literal may get a different
    // type in another dialect.
    return SqlTypeFactory.defaultType(category, dialect);
  }
}
