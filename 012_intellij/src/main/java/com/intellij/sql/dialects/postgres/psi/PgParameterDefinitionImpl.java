package com.intellij.sql.dialects.postgres.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.stubs.SqlParameterStub;
import com.intellij.sql.psi.impl.SqlParameterDefinitionImpl;

import org.jetbrains.annotations.NotNull;

/**
 * A parameter of a PostgreSQL-family routine ([IN | OUT | INOUT | VARIADIC] [name] type [DEFAULT value]).
 */
public class PgParameterDefinitionImpl extends SqlParameterDefinitionImpl {
  /**
   * Built from the parsed tree node.
   */
  public PgParameterDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a stub, without parsing the file.
   */
  public PgParameterDefinitionImpl(@NotNull SqlParameterStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
