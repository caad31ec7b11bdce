package com.intellij.sql.dialects.hive.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlDmlInstructionImpl;

import org.jetbrains.annotations.NotNull;

/**
 * The target part of Hive's INSERT INTO | OVERWRITE [TABLE] t [PARTITION (...)]: the table, its partition and the
 * columns written.
 */
public class HiveInsertDmlInstructionImpl extends SqlDmlInstructionImpl {
  /**
   * This takes only a type, with no node or stub form, unlike the CREATE elements.
   */
  public HiveInsertDmlInstructionImpl(@NotNull IElementType type) {
    super(type);
  }
}
