package com.intellij.sql.dialects.postgres.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.impl.SqlCreateTriggerStatementImpl;
import com.intellij.sql.psi.stubs.SqlTriggerStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE TRIGGER of the PostgreSQL family (the trigger executes a function).
 */
public class PgCreateTriggerStatementImpl extends SqlCreateTriggerStatementImpl {
  /**
   * Built from the parsed tree node.
   */
  public PgCreateTriggerStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a stub, without parsing the file.
   */
  public PgCreateTriggerStatementImpl(@NotNull SqlTriggerStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
