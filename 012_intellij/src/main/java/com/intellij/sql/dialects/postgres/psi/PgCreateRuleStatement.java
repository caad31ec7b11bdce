package com.intellij.sql.dialects.postgres.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/**
 * The definition of a rule (CREATE RULE name AS ON event TO table DO ...).
 */
public class PgCreateRuleStatement extends SqlCreateStatementImpl {
  /**
   * Built from the parsed tree node.
   */
  public PgCreateRuleStatement(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a stub, without parsing the file.
   */
  public PgCreateRuleStatement(@NotNull SqlNamedElementStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
