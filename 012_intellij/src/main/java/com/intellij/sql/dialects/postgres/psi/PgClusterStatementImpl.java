package com.intellij.sql.dialects.postgres.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlStatementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * CLUSTER [table [USING index]].
 */
public class PgClusterStatementImpl extends SqlStatementImpl {
  public PgClusterStatementImpl(@NotNull IElementType type) {
    super(type);
  }
}
