package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlRoutineDefinition;
import com.intellij.sql.psi.stubs.SqlStubbedTypedDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlTypedDefinitionStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * RETURNS type: the result of a function, seen as its return argument (with a stub keeping the
 * type, so the routine's result type is known from the index).
 */
public class SqlReturnsClauseImpl extends SqlStubbedTypedDefinitionImpl<SqlTypedDefinitionStub<?>> implements DasArgument {
  public SqlReturnsClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlReturnsClauseImpl(@NotNull SqlTypedDefinitionStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @NotNull Direction getArgumentDirection() {
    // The return value is modelled as an argument with direction RETURN, always at position 0 and
    // with an empty name.
    return Direction.RETURN;
  }

  @Override
  public short getPosition() {
    return 0;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.ARGUMENT;
  }

  @Override
  public @NotNull String getName() {
    return "";
  }

  @Override
  public @Nullable DasObject getDasParent() {
    // This reads the stub tree when there is one, so the owning routine is found without loading
    // the syntax tree.
    return PsiTreeUtil.getStubOrPsiParentOfType(this, SqlRoutineDefinition.class);
  }
}
