package com.intellij.sql.psi.impl;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlDeclareStatement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DECLARE of variables or cursors: what it declares is visible after it (in its block or batch).
 */
public class SqlDeclareStatementImpl extends SqlStatementImpl implements SqlDeclareStatement {
  /**
   * Built from an element type alone, unlike the stubbed CREATE classes. DECLARE and DECLARE
   * CURSOR both map here.
   */
  public SqlDeclareStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}
