package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One change of an ALTER (ADD COLUMN ..., DROP CONSTRAINT ..., RENAME ...): its names are names of
 * the altered object's parts.
 */
public class SqlAlterInstructionImpl extends SqlCompositeElementImpl implements SqlAlterInstruction {
  public SqlAlterInstructionImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * The keyword the instruction starts with (ADD, DROP, ALTER, RENAME...).
   */
  @Override
  public @Nullable IElementType getInstructionType() {
    PsiElement first = getFirstChild();
    return PsiUtilCore.getElementType(first);
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // Ordinary declarations first; a false from the processor ends the walk here.
    if (!SqlImplUtil.processDeclarationsDefault(this, false, processor, state, lastParent, place)) return false;
    SqlAlterStatement statement = PsiTreeUtil.getParentOfType(this, SqlAlterStatement.class);
    SqlReferenceExpression target = statement == null ? null : statement.getAlterTargetReference();
    // The altered object's columns are offered only when the walk comes up from inside this
    // instruction and the statement names a target.
    if (target == null || lastParent == null) return true;
    SqlType type = target.getSqlType();
    // A target that is not of a table type adds nothing and lets the walk go on.
    return !(type instanceof SqlTableType) || SqlImplUtil.processDeclarationsInType((SqlTableType)type, processor, state, place);
  }
}
