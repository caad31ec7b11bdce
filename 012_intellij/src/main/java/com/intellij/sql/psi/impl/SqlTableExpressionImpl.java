package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlGroupByClause;
import com.intellij.sql.psi.SqlHavingClause;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlWhereClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table part of a query: FROM and the clauses that filter and group its rows. Its type is the
 * row of the FROM clause; WHERE, GROUP BY and HAVING see its columns.
 */
public class SqlTableExpressionImpl extends SqlExpressionImpl implements SqlTableExpression {
  public SqlTableExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @Nullable SqlFromClause getFromClause() {
    return PsiTreeUtil.getChildOfType(this, SqlFromClause.class);
  }

  @Override
  public @Nullable SqlWhereClause getWhereClause() {
    return PsiTreeUtil.getChildOfType(this, SqlWhereClause.class);
  }

  @Override
  public @Nullable SqlGroupByClause getGroupByClause() {
    return PsiTreeUtil.getChildOfType(this, SqlGroupByClause.class);
  }

  @Override
  public @Nullable SqlHavingClause getHavingClause() {
    return PsiTreeUtil.getChildOfType(this, SqlHavingClause.class);
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    SqlFromClause from = getFromClause();
    // Only SqlFromClauseImpl gives a row. With no FROM, or with another implementation, the row is
    // empty.
    return from instanceof SqlFromClauseImpl ? ((SqlFromClauseImpl)from).getTableType() : SqlTableTypeBase.EMPTY_TABLE;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    SqlFromClause from = getFromClause();
    // Only the clauses beside FROM (WHERE, GROUP BY, HAVING) see its declarations. A walk from
    // inside FROM, or from outside, gets nothing here.
    if (from != null && lastParent != from && lastParent != null) {
      // Null is passed as lastParent because the caller is not inside FROM.
      return from.processDeclarations(processor, state, null, place);
    }
    return true;
  }
}
