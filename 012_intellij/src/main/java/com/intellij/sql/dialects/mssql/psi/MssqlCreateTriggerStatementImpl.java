package com.intellij.sql.dialects.mssql.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.impl.SqlCreateTriggerStatementImpl;
import com.intellij.sql.psi.stubs.SqlTriggerStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE TRIGGER of SQL Server (ON table FOR | AFTER | INSTEAD OF events AS statements).
 */
public class MssqlCreateTriggerStatementImpl extends SqlCreateTriggerStatementImpl {
  public MssqlCreateTriggerStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Builds the element from its stub. The raw IStubElementType needs the rawtypes suppression.
   */
  @SuppressWarnings("rawtypes")
  public MssqlCreateTriggerStatementImpl(@NotNull SqlTriggerStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
