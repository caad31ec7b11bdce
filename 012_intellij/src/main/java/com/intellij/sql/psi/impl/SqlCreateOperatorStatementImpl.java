package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE OPERATOR.
 */
public class SqlCreateOperatorStatementImpl extends SqlCreateStatementImpl {
  public SqlCreateOperatorStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from an index stub rather than a parsed node. The element type is passed on raw.
   */
  @SuppressWarnings("rawtypes")
  public SqlCreateOperatorStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
