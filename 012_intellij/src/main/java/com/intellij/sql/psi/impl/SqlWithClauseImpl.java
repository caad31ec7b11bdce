package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlWithClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * WITH: the queries it names are tables for the query after it (and, with RECURSIVE, for
 * themselves and for each other).
 */
public class SqlWithClauseImpl extends SqlClauseImpl implements SqlWithClause {
  public SqlWithClauseImpl(@NotNull IElementType type) {
    super(type);
  }

  public boolean isRecursive() {
    return getNode().findChildByType(SqlTokens.SQL_RECURSIVE) != null;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    boolean recursive = isRecursive();
    for (SqlTableDefinition definition : PsiTreeUtil.getChildrenOfTypeAsList(this, SqlTableDefinition.class)) {
      if (definition == lastParent && !recursive) break;
      if (!processor.execute(definition, state)) return false;
    }
    return true;
  }
}
