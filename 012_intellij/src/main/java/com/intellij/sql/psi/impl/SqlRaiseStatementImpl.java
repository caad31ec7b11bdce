package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlRaiseStatement;
import com.intellij.sql.psi.SqlVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A statement that raises an error or reports a message (RAISE, SIGNAL, THROW).
 */
public class SqlRaiseStatementImpl extends SqlStatementImpl implements SqlRaiseStatement {
  public SqlRaiseStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlRaiseStatement(this);
  }
}
