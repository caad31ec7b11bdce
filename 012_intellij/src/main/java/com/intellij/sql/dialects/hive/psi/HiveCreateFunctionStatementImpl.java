package com.intellij.sql.dialects.hive.psi;

import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.impl.SqlCreateFunctionStatementImpl;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/**
 * Hive's CREATE FUNCTION name AS 'class' [USING JAR ...]: a permanent function of a database, implemented by a class.
 */
public class HiveCreateFunctionStatementImpl extends SqlCreateFunctionStatementImpl {
  /**
   * Built over a node of the parsed tree.
   */
  public HiveCreateFunctionStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built over a stub instead, so the function is found by name without parsing the file.
   */
  public HiveCreateFunctionStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull SqlDefinitionStubElementType type) {
    super(stub, type);
  }
}
