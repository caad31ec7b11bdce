package com.intellij.sql.dialects.mysql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlStatementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * DELIMITER text: the statement delimiter of the client from here on.
 */
public class MysqlDelimiterStatementImpl extends SqlStatementImpl {
  /**
   * Made from its element type alone; the node is attached by the tree builder.
   */
  public MysqlDelimiterStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}
