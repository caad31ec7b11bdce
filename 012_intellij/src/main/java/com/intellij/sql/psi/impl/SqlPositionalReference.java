/*
 * Computes the SQL type of an expression that picks a column by its 1-based number from a row or
 * table type. The qualifier expression, or the dialect's type for an unqualified asterisk when
 * there is none, supplies the type. getSqlType then uses the parsed integer token to index that
 * type's columns.
 */
package com.intellij.sql.psi.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlType;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlPositionalReference extends SqlReferenceExpressionImpl {
  public SqlPositionalReference(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Nullable
  public SqlExpression getQualifier() {
    return findChildByClass(SqlExpression.class);
  }

  @Nullable
  private PsiElement getPositionElement() {
    return findPsiChildByType(SqlTokens.SQL_INTEGER_TOKEN);
  }

  /**
   * StringUtil.parseInt falls back to 1 when the integer token is absent or its text does not
   * parse, so a malformed reference still means the first column.
   */
  public int getPosition() {
    final PsiElement token = getPositionElement();
    return StringUtil.parseInt(token == null ? null : token.getText(), 1);
  }

  @NotNull
  private SqlType getQualifierType() {
    SqlExpression qualifier = getQualifier();
    if (qualifier != null) return qualifier.getSqlType();
    // With no qualifier, the dialect decides what a bare asterisk means here; a null from the
    // dialect becomes UNKNOWN, so callers never get null.
    return ObjectUtils.chooseNotNull(SqlImplUtil.getSqlDialectSafe(this).getUnqualifiedAsteriskType(this), SqlType.UNKNOWN);
  }

  @Override
  @NotNull
  public SqlType getSqlType() {
    SqlType qualifierType = getQualifierType();
    SqlTableType composite = ObjectUtils.tryCast(qualifierType, SqlTableType.class);
    if (composite == null) return SqlType.UNKNOWN;

    int i = getPosition();
    // Positions are 1-based but column indexes are 0-based: position 2 in a 3-column type reads
    // column index 1, while 0 or 4 yields UNKNOWN.
    return i > 0 && i <= composite.getColumnCount() ? composite.getColumnType(i - 1) : SqlType.UNKNOWN;
  }
}
