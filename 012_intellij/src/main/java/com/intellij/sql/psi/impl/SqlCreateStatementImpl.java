package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.SqlCreateStatement;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE of an object that has no element class of its own (an event, a server, a package...):
 * a definition of the object it names.
 */
public class SqlCreateStatementImpl extends SqlStubbedDefinitionImpl<SqlNamedElementStub<?>> implements SqlCreateStatement {
  public SqlCreateStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlCreateStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /**
   * Body, database, operator, sequence and user statements inherit this. A visitor therefore sees
   * all of them through visitSqlCreateStatement.
   */
  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlCreateStatement(this);
  }
}
