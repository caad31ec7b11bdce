package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasRoutine;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCreateProcedureStatement;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CREATE FUNCTION / CREATE PROCEDURE: a routine defined by a statement.
 */
public class SqlCreateFunctionStatementImpl extends SqlProcedureDefinitionImpl implements SqlCreateProcedureStatement {
  public SqlCreateFunctionStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public SqlCreateFunctionStatementImpl(@NotNull SqlNamedElementStub<?> stub, @NotNull SqlDefinitionStubElementType type) {
    super(stub, type);
  }

  /**
   * The statement of the stub, of the stub's own type.
   */
  public SqlCreateFunctionStatementImpl(@NotNull SqlNamedElementStub<?> stub) {
    // The cast throws ClassCastException if the stub's own type is not a
    // SqlDefinitionStubElementType.
    this(stub, (SqlDefinitionStubElementType)stub.getStubType());
  }

  @Override
  public void accept(SqlVisitor visitor) {
    // Both functions and procedures reach visitors as procedure statements.
    visitor.visitSqlCreateProcedureStatement(this);
  }

  @Override
  public @NotNull DasRoutine.Kind getRoutineKind() {
    // FUNCTION when the element type's name, upper-cased, contains FUNCTION. Any other name, e.g.
    // a procedure statement, gives PROCEDURE. Locale.ENGLISH keeps the upper-casing the same in
    // every default locale.
    return getSqlElementType().toString().toUpperCase(Locale.ENGLISH).contains("FUNCTION") ? DasRoutine.Kind.FUNCTION : DasRoutine.Kind.PROCEDURE;
  }

  @Override
  public @Nullable SqlNameElement getNameElement() {
    return super.getNameElement();
  }
}
