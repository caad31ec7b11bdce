package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression: its type is computed once per change of the files (by {@link #computeSqlType()}).
 */
public class SqlExpressionImpl extends SqlCompositeElementImpl implements SqlExpression {
  public SqlExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlExpression(this);
  }

  @Override
  public @NotNull SqlType getSqlType() {
    // Cached until any PSI change (MODIFICATION_COUNT), not just a change of this file, so a type
    // resting on objects in other files is recomputed. computeSqlType must therefore depend on PSI
    // state alone.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(
      SqlTypeGuard.compute(this, this::computeSqlType), PsiModificationTracker.MODIFICATION_COUNT));
  }

  /**
   * The type of the expression's value; unknown by default.
   */
  protected @NotNull SqlType computeSqlType() {
    return SqlType.UNKNOWN;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // Expressions declare nothing themselves; lookups go through the default processing.
    return SqlImplUtil.processDeclarationsDefault(this, false, processor, state, lastParent, place);
  }
}
