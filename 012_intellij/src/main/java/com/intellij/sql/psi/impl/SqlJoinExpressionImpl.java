package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlJoinExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two tables joined: the row has the columns of both; the join condition sees them.
 */
public class SqlJoinExpressionImpl extends SqlExpressionImpl implements SqlJoinExpression {
  public SqlJoinExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  private @NotNull List<SqlExpression> operands() {
    // The expression children in text order. The first is the left side and the second the right.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class);
  }

  @Override
  public @Nullable SqlExpression getLeft() {
    List<SqlExpression> operands = operands();
    return operands.isEmpty() ? null : operands.get(0);
  }

  @Override
  public @Nullable SqlExpression getRight() {
    List<SqlExpression> operands = operands();
    return operands.size() < 2 ? null : operands.get(1);
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    SqlExpression left = getLeft();
    SqlExpression right = getRight();
    // A missing left side starts from an empty table. Each side is coerced to a table type before
    // the columns are joined.
    SqlTableType result = left == null ? SqlTableTypeBase.EMPTY_TABLE : SqlTableTypeBase.ensureTableType(left.getSqlType(), left, null);
    return right == null ? result : result.join(SqlTableTypeBase.ensureTableType(right.getSqlType(), right, null));
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // The condition (ON, USING) sees both sides; the right side (LATERAL) sees the left one.
    SqlExpression left = getLeft();
    SqlExpression right = getRight();
    // A walk that does not come from a child, or that comes from the left side, sees neither side
    // from here. The left side never sees the right.
    if (lastParent == null || lastParent == left) return true;
    // The left side is offered before the right, so a processor that stops at the first match
    // takes the left side's name.
    if (left != null && !SqlImplUtil.processFromReferences(processor, state, left, place, lastParent)) return false;
    // From inside the right side, only the left side is visible.
    if (lastParent == right || right == null) return true;
    return SqlImplUtil.processFromReferences(processor, state, right, place, lastParent);
  }
}
