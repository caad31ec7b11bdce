package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.SqlCreateIndexStatement;
import com.intellij.sql.psi.stubs.SqlTableKeyStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE INDEX: a statement of its own, defining the index.
 */
public class SqlCreateIndexStatementImpl extends SqlTableKeyDefinitionImpl implements SqlCreateIndexStatement {
  public SqlCreateIndexStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Shares SqlTableKeyDefinitionImpl with inline index, primary key and unique definitions. Its
   * stubs are SqlTableKeyStub, not named-element stubs.
   */
  @SuppressWarnings("rawtypes")
  public SqlCreateIndexStatementImpl(@NotNull SqlTableKeyStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
