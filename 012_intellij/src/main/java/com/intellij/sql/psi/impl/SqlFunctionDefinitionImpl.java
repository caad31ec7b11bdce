package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/**
 * A function declared inside another object (a package's function): a routine definition.
 */
public class SqlFunctionDefinitionImpl extends SqlProcedureDefinitionImpl {
  /**
   * Built from the parse tree. The stub constructor below builds the same definition from index
   * data without parsing.
   */
  public SqlFunctionDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlFunctionDefinitionImpl(SqlNamedElementStub<?> stub) {
    super(stub);
  }
}
