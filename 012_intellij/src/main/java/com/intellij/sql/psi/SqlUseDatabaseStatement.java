package com.intellij.sql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * USE or SET SCHEMA: changes the namespaces names are looked up in.
 */
public interface SqlUseDatabaseStatement extends SqlStatement {
  /**
   * Every namespace reference the statement names; never null.
   */
  @NotNull List<SqlReferenceExpression> getUseReferences();

  boolean isInclusive();
}
