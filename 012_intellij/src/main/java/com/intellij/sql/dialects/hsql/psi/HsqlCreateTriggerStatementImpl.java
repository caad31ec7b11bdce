package com.intellij.sql.dialects.hsql.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.impl.SqlCreateTriggerStatementImpl;
import com.intellij.sql.psi.stubs.SqlTriggerStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE TRIGGER of HSQLDB (its body an SQL statement or a CALL of a Java class).
 */
public class HsqlCreateTriggerStatementImpl extends SqlCreateTriggerStatementImpl {
  /**
   * Built over a node of the parsed tree.
   */
  public HsqlCreateTriggerStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The base constructor takes a raw IStubElementType, and the annotation hides only that warning.
   */
  @SuppressWarnings("rawtypes")
  public HsqlCreateTriggerStatementImpl(@NotNull SqlTriggerStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
