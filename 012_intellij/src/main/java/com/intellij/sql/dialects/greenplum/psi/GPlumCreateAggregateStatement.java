package com.intellij.sql.dialects.greenplum.psi;

import com.intellij.lang.ASTNode;
import com.intellij.sql.dialects.greenplum.GPlumElementTypes;
import com.intellij.sql.dialects.postgres.psi.PgCreateAggregateStatementImpl;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE AGGREGATE of Greenplum.
 */
public class GPlumCreateAggregateStatement extends PgCreateAggregateStatementImpl {
  /**
   * Tree-backed form, built from a parsed node.
   */
  public GPlumCreateAggregateStatement(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Stub-backed form, tagged with Greenplum's own CREATE AGGREGATE element type.
   */
  public GPlumCreateAggregateStatement(SqlNamedElementStub<?> stub) {
    super(stub, GPlumElementTypes.Stubs.GPLUM_CREATE_AGGREGATE_STATEMENT);
  }
}
