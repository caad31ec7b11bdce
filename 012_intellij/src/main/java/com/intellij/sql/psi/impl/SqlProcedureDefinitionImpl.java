/*
 * Backs a procedure definition in the SQL tree, built either from a parsed AST node or from an
 * index stub. Parameters come from stub children when a stub exists and otherwise from the
 * parameter list in the tree. Routine kind is fixed to PROCEDURE, so the return argument only
 * appears when a subclass reports FUNCTION. The database-model view (getDasChildren) exposes that
 * return argument followed by the parameters as ARGUMENT children.
 */
package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlParameterDefinition;
import com.intellij.sql.psi.SqlParameterList;
import com.intellij.sql.psi.SqlRoutineDefinition;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlProcedureDefinitionImpl extends SqlStubbedDefinitionImpl<SqlNamedElementStub<?>> implements SqlRoutineDefinition {
  public SqlProcedureDefinitionImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Stub-based construction always tags the element as SQL_PROCEDURE_DEFINITION.
   */
  public SqlProcedureDefinitionImpl(SqlNamedElementStub<?> stub) {
    super(stub, SqlCompositeElementTypes.SQL_PROCEDURE_DEFINITION);
  }

  /**
   * Lets subclasses reuse this logic under their own stub element type.
   */
  protected SqlProcedureDefinitionImpl(SqlNamedElementStub<?> stub, SqlDefinitionStubElementType type) {
    super(stub, type);
  }

  @NotNull
  @Override
  public JBIterable<DasObject> getDasChildren(@Nullable ObjectKind kind) {
    // A null kind and NONE both mean "no filter", so every child kind is returned.
    boolean all = kind == null || kind == ObjectKind.NONE;
    if (kind == ObjectKind.ARGUMENT || all) {
      // The return argument is placed ahead of the parameters. For a plain procedure
      // getReturnArgument is null.
      return JBIterable.<DasObject>of(getReturnArgument()).append(getArguments());
    }
    return JBIterable.empty();
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlRoutineDefinition(this);
  }

  @NotNull
  @Override
  public Iterable<SqlParameterDefinition> getArguments() {
    SqlNamedElementStub<?> stub = getStub();
    // Reading the stub avoids loading the AST. The children are fetched as SqlTypedDefinition and
    // then filtered down to SqlParameterDefinition.
    if (stub != null) {
      SqlTypedDefinition[] parameters = stub.getChildrenByType(SqlCompositeElementTypes.SQL_PARAMETER_DEFINITION, SqlTypedDefinition.ARRAY_FACTORY);
      return JBIterable.of(parameters).filter(SqlParameterDefinition.class);
    }
    SqlParameterList paramList = PsiTreeUtil.getChildOfType(this, SqlParameterList.class);
    // A routine written without a parameter list has no arguments rather than failing.
    if (paramList == null) return ContainerUtil.emptyIterable();
    // Only direct children of the parameter list count as parameters.
    return PsiTreeUtil.getChildrenOfTypeAsList(paramList, SqlParameterDefinition.class);
  }

  @Nullable
  @Override
  public DasArgument getReturnArgument() {
    // Only functions have a RETURNS clause. Since this class reports PROCEDURE, this returns null
    // unless getRoutineKind is overridden.
    if (getRoutineKind() != DasRoutine.Kind.FUNCTION) return null;
    // Works from the stub or the tree alike; the RETURNS clause element is treated as the return
    // argument.
    return (DasArgument)getStubOrPsiChild(SqlCompositeElementTypes.SQL_RETURNS_CLAUSE);
  }

  @Override
  public String getPackageName() {
    DasObject definition = this.getDasParent();
    // A package name is reported only when the model parent is a package; routines under a schema
    // or elsewhere give null.
    return definition != null && definition.getKind() == ObjectKind.PACKAGE ? definition.getName() : null;
  }

  @NotNull
  @Override
  public DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.PROCEDURE;
  }

  @NotNull
  @Override
  public JBIterable<SqlStatement> getBody() {
    // The body is every SQL child that is a statement, in tree order.
    return SqlImplUtil.sqlChildren(this).filter(SqlStatement.class);
  }
}
