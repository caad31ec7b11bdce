package com.intellij.sql.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.sql.psi.stubs.SqlTableStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE TABLE of a dialect where the table may also be made LIKE another one (its columns are
 * then those of the other table, read through the table's type).
 */
public class SqlCreateTableLikeStatementImpl extends SqlCreateTableStatementImpl {
  public SqlCreateTableLikeStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from an index stub. Unlike the other CREATE classes, no element type is passed along
   * here.
   */
  public SqlCreateTableLikeStatementImpl(SqlTableStub stub) {
    super(stub);
  }
}
