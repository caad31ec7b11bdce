package com.intellij.sql.dialects.mssql.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlAlterInstruction;
import com.intellij.sql.psi.SqlAlterStatement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.impl.SqlProcedureDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ALTER PROCEDURE: the procedure's new definition, whole (a routine with its body), and a change
 * of the procedure it names.
 */
public class MssqlAlterProcedureStatementImpl extends SqlProcedureDefinitionImpl implements SqlAlterStatement {
  public MssqlAlterProcedureStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public MssqlAlterProcedureStatementImpl(SqlNamedElementStub<?> stub, SqlDefinitionStubElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable SqlReferenceExpression getAlterTargetReference() {
    // Returns the first direct reference child, or null when there is none.
    return PsiTreeUtil.getChildOfType(this, SqlReferenceExpression.class);
  }

  @Override
  public @NotNull List<SqlAlterInstruction> getAlterInstructions() {
    // Direct children only; the list is empty when there are none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SqlAlterInstruction.class);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    // Visited as an alter statement, not as a procedure definition, so visitors handle it with the
    // other ALTER statements.
    visitor.visitSqlAlterStatement(this);
  }
}
