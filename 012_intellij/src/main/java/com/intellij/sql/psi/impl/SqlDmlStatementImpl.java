package com.intellij.sql.psi.impl;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTargetContextProvider;
import com.intellij.sql.psi.SqlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * INSERT, UPDATE, DELETE, MERGE: the names of their clauses (SET, WHERE, the column list,
 * RETURNING) see the columns of the target table (under its alias when it has one).
 */
public class SqlDmlStatementImpl extends SqlStatementImpl implements SqlTargetContextProvider {
  public SqlDmlStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * The expression naming the target table ("t", "t AS x"), or null.
   */
  public @Nullable SqlExpression getTargetExpression() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof SqlReferenceExpression &&
          ((SqlReferenceExpression)child).getReferenceElementType().getTargetKind() == ObjectKind.TABLE) {
        return (SqlExpression)child;
      }
      if (child instanceof SqlAsExpressionImpl) return (SqlExpression)child;
      if (child instanceof SqlQueryExpression || child instanceof SqlTableExpression) return null;
      if (child instanceof SqlDmlInstructionImpl) return ((SqlDmlInstructionImpl)child).getTargetExpression();
    }
    return null;
  }

  @Override
  public @Nullable SqlReferenceExpression getTargetContextExpression() {
    SqlExpression target = getTargetExpression();
    if (target instanceof SqlAsExpressionImpl) target = ((SqlAsExpressionImpl)target).getExpression();
    return target instanceof SqlReferenceExpression ? (SqlReferenceExpression)target : null;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    SqlExpression target = getTargetExpression();
    if (target != null && lastParent != null && lastParent != target && !PsiTreeUtil.isAncestor(target, place, false)) {
      if (!SqlImplUtil.processFromReferences(processor, state, target, place, lastParent)) return false;
    }
    // DELETE ... USING / UPDATE ... FROM: the extra tables.
    SqlFromClause from = PsiTreeUtil.getChildOfType(this, SqlFromClause.class);
    if (from == null) {
      SqlTableExpression table = PsiTreeUtil.getChildOfType(this, SqlTableExpression.class);
      from = table == null ? null : table.getFromClause();
    }
    if (from != null && lastParent != null && lastParent != from && from instanceof SqlFromClauseImpl) {
      if (!SqlImplUtil.processDeclarationsInType(((SqlFromClauseImpl)from).getTableType(), processor, state, place)) return false;
    }
    return super.processDeclarations(processor, state, lastParent, place);
  }
}
