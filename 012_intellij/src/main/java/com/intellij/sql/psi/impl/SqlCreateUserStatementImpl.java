package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE USER.
 */
public class SqlCreateUserStatementImpl extends SqlCreateStatementImpl {
  public SqlCreateUserStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlCreateUserStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
