/*
 * PSI element for ALTER FUNCTION statements. It reuses the alter-procedure implementation, reports
 * the routine kind as FUNCTION, and is visited as a generic alter statement.
 */
package com.intellij.sql.dialects.mssql.psi;

import com.intellij.database.model.DasRoutine;
import com.intellij.lang.ASTNode;
import com.intellij.sql.dialects.mssql.MssqlElementTypes;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import org.jetbrains.annotations.NotNull;

public class MssqlAlterFunctionStatementImpl extends MssqlAlterProcedureStatementImpl {
  public MssqlAlterFunctionStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public MssqlAlterFunctionStatementImpl(SqlNamedElementStub<?> stub) {
    // Stub-based instances are tagged with the alter-function stub type instead of the procedure
    // one.
    super(stub, MssqlElementTypes.Stubs.MSSQL_ALTER_FUNCTION_STATEMENT);
  }

  @Override
  public void accept(SqlVisitor v) { v.visitSqlAlterStatement(this); }

  @Override
  @NotNull
  public DasRoutine.Kind getRoutineKind() { return DasRoutine.Kind.FUNCTION; }
}
