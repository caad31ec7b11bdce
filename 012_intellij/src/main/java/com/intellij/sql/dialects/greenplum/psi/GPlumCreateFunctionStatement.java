/*
 * Greenplum CREATE FUNCTION element, created either from a tree node or from a stub. It finds its
 * body through PgPsiUtil.getPgBody using Greenplum's lazy code-block parent and block types, the
 * same pair GPlumParser reports, and returns it as an iterable.
 */
package com.intellij.sql.dialects.greenplum.psi;

import com.intellij.lang.ASTNode;
import com.intellij.sql.dialects.greenplum.GPlumElementTypes;
import com.intellij.sql.dialects.postgres.psi.PgCreateFunctionStatementImpl;
import com.intellij.sql.dialects.postgres.psi.PgPsiUtil;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;

public class GPlumCreateFunctionStatement extends PgCreateFunctionStatementImpl {
  public GPlumCreateFunctionStatement(@NotNull ASTNode node) {
    super(node);
  }

  public GPlumCreateFunctionStatement(SqlNamedElementStub<?> stub) {
    super(stub);
  }

  @NotNull
  @Override
  public JBIterable<SqlStatement> getBody() {
    return JBIterable.of(PgPsiUtil.getPgBody(this, GPlumElementTypes.Misc.GPLUM_LAZY_CODE_BLOCK_PARENT,
                                             GPlumElementTypes.Misc.GPLUM_LAZY_CODE_BLOCK));
  }
}
