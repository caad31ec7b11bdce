package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.SqlCreateCatalogStatement;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE DATABASE.
 */
public class SqlCreateCatalogStatementImpl extends SqlCreateStatementImpl implements SqlCreateCatalogStatement {
  public SqlCreateCatalogStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from an index stub instead of a parsed node. IStubElementType is taken raw, hence the
   * suppressed warning.
   */
  @SuppressWarnings("rawtypes")
  public SqlCreateCatalogStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
