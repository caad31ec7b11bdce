package com.intellij.sql.dialects.postgres.psi;

import com.intellij.lang.ASTNode;
import com.intellij.sql.dialects.postgres.PostgresElementTypes;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.impl.SqlCreateFunctionStatementImpl;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;

/**
 * CREATE FUNCTION of the PostgreSQL family: its body is the statement of its code block.
 */
public class PgCreateFunctionStatementImpl extends SqlCreateFunctionStatementImpl {
  /**
   * Built from the parsed tree node.
   */
  public PgCreateFunctionStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from a stub, always under the common CREATE FUNCTION type.
   */
  public PgCreateFunctionStatementImpl(SqlNamedElementStub<?> stub) {
    super(stub, SqlCompositeElementTypes.SQL_CREATE_FUNCTION_STATEMENT);
  }

  @NotNull
  @Override
  public JBIterable<SqlStatement> getBody() {
    // The lazily parsed code block is the body when present; otherwise the common body lookup
    // applies.
    SqlStatement body = PgPsiUtil.getPgBody(this, PostgresElementTypes.Misc.PG_LAZY_CODE_BLOCK_PARENT, PostgresElementTypes.Misc.PG_LAZY_CODE_BLOCK);
    return body != null ? JBIterable.of(body) : super.getBody();
  }
}
