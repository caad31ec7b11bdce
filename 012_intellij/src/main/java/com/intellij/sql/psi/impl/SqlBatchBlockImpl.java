package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlBatchBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The statements of a batch (between two batch separators such as GO): a variable declared in the
 * batch is visible to its statements after the declaration.
 */
public class SqlBatchBlockImpl extends SqlCompositeElementImpl implements SqlBatchBlock {
  public SqlBatchBlockImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // Passes true, like the ALTER statement; clauses and plain composite elements pass false.
    return SqlImplUtil.processDeclarationsDefault(this, true, processor, state, lastParent, place);
  }
}
