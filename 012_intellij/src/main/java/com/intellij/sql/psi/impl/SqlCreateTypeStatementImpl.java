package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlCreateTypeStatement;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypeElement;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CREATE TYPE: a type of its own (object, enum, composite), or a name for another type.
 */
public class SqlCreateTypeStatementImpl extends SqlStubbedDefinitionImpl<SqlNamedElementStub<?>> implements SqlCreateTypeStatement {
  public SqlCreateTypeStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlCreateTypeStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable SqlNameElement getNameElement() {
    return super.getNameElement();
  }

  @Override
  public @NotNull SqlType getSqlType() {
    SqlTypeElement type = PsiTreeUtil.getChildOfType(this, SqlTypeElement.class);
    return type != null ? type.getSqlType() : SqlTableTypeBase.createObjectTypeType(this, this);
  }
}
