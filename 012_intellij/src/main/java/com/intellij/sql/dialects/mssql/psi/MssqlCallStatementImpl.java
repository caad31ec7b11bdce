package com.intellij.sql.dialects.mssql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlStatementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * EXEC[UTE] procedure arguments (or a procedure called by its name alone as a batch's first
 * statement).
 */
public class MssqlCallStatementImpl extends SqlStatementImpl {
  public MssqlCallStatementImpl(@NotNull IElementType type) {
    // Built from its element type alone, with no stub constructor.
    super(type);
  }
}
