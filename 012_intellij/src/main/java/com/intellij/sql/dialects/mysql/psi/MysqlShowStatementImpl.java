package com.intellij.sql.dialects.mysql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlStatementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * SHOW ...: what the server tells of its objects and state.
 */
public class MysqlShowStatementImpl extends SqlStatementImpl {
  /**
   * Made from its element type alone; the node is attached by the tree builder.
   */
  public MysqlShowStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}
