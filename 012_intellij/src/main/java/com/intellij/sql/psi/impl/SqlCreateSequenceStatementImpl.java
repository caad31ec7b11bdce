package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE SEQUENCE.
 */
public class SqlCreateSequenceStatementImpl extends SqlCreateStatementImpl {
  public SqlCreateSequenceStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from an index stub rather than a parsed node. The element type is passed on raw.
   */
  @SuppressWarnings("rawtypes")
  public SqlCreateSequenceStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
