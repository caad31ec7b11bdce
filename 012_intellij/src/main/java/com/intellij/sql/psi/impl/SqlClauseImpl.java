package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A clause of a statement (FROM, WHERE, SET, ...).
 */
public class SqlClauseImpl extends SqlCompositeElementImpl implements SqlClause {
  public SqlClauseImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    // Clauses get their own visit, so a visitor can treat them apart from other elements.
    visitor.visitSqlClause(this);
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // The same default as the base class, with false.
    return SqlImplUtil.processDeclarationsDefault(this, false, processor, state, lastParent, place);
  }
}
