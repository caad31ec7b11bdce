package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A call used as a table in FROM: its type is the table the call gives.
 */
public class SqlFunctionCallTableExpressionImpl extends SqlFunctionCallExpressionImpl implements SqlTableExpression {
  public SqlFunctionCallTableExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * The call's name (the call inside is the table's).
   */
  @Override
  public @Nullable SqlReferenceExpression getNameElement() {
    // When a call is nested inside, its name is used. Otherwise the reference directly under this
    // element is.
    SqlFunctionCallExpression call = PsiTreeUtil.getChildOfType(this, SqlFunctionCallExpression.class);
    return call != null ? call.getNameElement() : super.getNameElement();
  }

  @Override
  public @Nullable SqlExpressionList getParameterList() {
    SqlFunctionCallExpression call = PsiTreeUtil.getChildOfType(this, SqlFunctionCallExpression.class);
    return call != null ? call.getParameterList() : super.getParameterList();
  }

  /**
   * Visited as an expression: its call is visited as the call.
   */
  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlExpression(this);
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    // The type is the nested call's, or the one computed from this element's own name. It is then
    // coerced to a table type, since FROM needs a table whatever the call returns.
    SqlFunctionCallExpression call = PsiTreeUtil.getChildOfType(this, SqlFunctionCallExpression.class);
    SqlType type = call != null ? call.getSqlType() : super.computeSqlType();
    return SqlTableTypeBase.ensureTableType(type, this, this);
  }
}
