package com.intellij.sql.dialects.mysql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlDmlInstructionImpl;

import org.jetbrains.annotations.NotNull;

/**
 * LOAD DATA / LOAD XML: rows of a file inserted into the table it names.
 */
public class MysqlLoadDmlInstructionImpl extends SqlDmlInstructionImpl {
  /**
   * Stands for both LOAD DATA and LOAD XML; the element type tells which one.
   */
  public MysqlLoadDmlInstructionImpl(@NotNull IElementType type) {
    super(type);
  }
}
