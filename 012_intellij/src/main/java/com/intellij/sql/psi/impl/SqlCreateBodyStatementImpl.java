package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE PACKAGE BODY (and the like): the body of an object declared before, named as it.
 */
public class SqlCreateBodyStatementImpl extends SqlCreateStatementImpl {
  public SqlCreateBodyStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from an index stub instead of a parsed node. The element type is raw here, as in the
   * other CREATE classes.
   */
  @SuppressWarnings("rawtypes")
  public SqlCreateBodyStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
