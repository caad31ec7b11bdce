package com.intellij.sql.dialects.mssql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlReturningClauseImpl;

import org.jetbrains.annotations.NotNull;

/**
 * OUTPUT values [INTO target]: the rows a data change gives back (SQL Server's RETURNING).
 */
public class MssqlOutputClauseImpl extends SqlReturningClauseImpl {
  public MssqlOutputClauseImpl(@NotNull IElementType type) {
    // All behaviour comes from the returning clause base.
    super(type);
  }
}
