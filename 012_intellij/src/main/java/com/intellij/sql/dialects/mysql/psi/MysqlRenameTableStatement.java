package com.intellij.sql.dialects.mysql.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.impl.SqlAlterStatementImpl;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/**
 * RENAME TABLE a TO b: a change of the table it names first.
 */
public class MysqlRenameTableStatement extends SqlAlterStatementImpl {
  /**
   * Built from the parsed tree node.
   */
  public MysqlRenameTableStatement(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a stub, with its named-element data and without parsing; the raw stub type needs
   * the suppression.
   */
  @SuppressWarnings("rawtypes")
  public MysqlRenameTableStatement(@NotNull SqlNamedElementStub<SqlAlterStatement> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }
}
