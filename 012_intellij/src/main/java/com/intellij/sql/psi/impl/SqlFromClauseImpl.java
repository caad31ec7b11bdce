package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * FROM: its row is the join of the rows of its tables; a table of it (a lateral one, a function
 * call) sees the columns of those before it.
 */
public class SqlFromClauseImpl extends SqlClauseImpl implements SqlFromClause {
  public SqlFromClauseImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public void accept(com.intellij.sql.psi.SqlVisitor visitor) {
    visitor.visitSqlFromClause(this);
  }

  @Override
  public @Nullable SqlExpression getFromExpression() {
    // The first expression child only; later tables are not returned.
    return PsiTreeUtil.getChildOfType(this, SqlExpression.class);
  }

  /**
   * The row of the clause's tables.
   */
  public @NotNull SqlTableType getTableType() {
    // The empty table joined with each direct child in text order; a clause with no tables gives
    // the empty table. Each child's type is made a table type before joining.
    SqlTableType result = SqlTableTypeBase.EMPTY_TABLE;
    for (SqlExpression expression : PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class)) {
      result = result.join(SqlTableTypeBase.ensureTableType(expression.getSqlType(), expression, null));
    }
    return result;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    for (SqlExpression expression : PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class)) {
      // Only tables before the one the lookup comes from are offered: in FROM a, LATERAL f(a.x), b
      // the call sees a but not b. A lookup from outside the clause sees them all.
      if (expression == lastParent) break;
      if (!SqlImplUtil.processFromReferences(processor, state, expression, place, lastParent)) return false;
    }
    return true;
  }
}
