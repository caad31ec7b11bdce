package com.intellij.sql.dialects.postgres.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/**
 * The definition of an operator (CREATE OPERATOR name (PROCEDURE = ..., LEFTARG = ..., RIGHTARG = ...)).
 */
public class PgCreateOperatorStatementImpl extends SqlCreateStatementImpl {
  /**
   * Built from the parsed tree node.
   */
  public PgCreateOperatorStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a stub, without parsing the file.
   */
  public PgCreateOperatorStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
