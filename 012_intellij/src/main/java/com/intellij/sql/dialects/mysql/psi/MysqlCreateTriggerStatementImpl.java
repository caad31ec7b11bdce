package com.intellij.sql.dialects.mysql.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.impl.SqlCreateTriggerStatementImpl;
import com.intellij.sql.psi.stubs.SqlTriggerStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE TRIGGER of MySQL (its body a statement or BEGIN ... END).
 */
public class MysqlCreateTriggerStatementImpl extends SqlCreateTriggerStatementImpl {
  /**
   * Built from the parsed tree node.
   */
  public MysqlCreateTriggerStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a stub, so the trigger can be known without parsing the file; the raw stub type
   * needs the suppression.
   */
  @SuppressWarnings("rawtypes")
  public MysqlCreateTriggerStatementImpl(@NotNull SqlTriggerStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
