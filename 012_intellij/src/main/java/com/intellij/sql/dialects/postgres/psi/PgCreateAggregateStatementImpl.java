/*
 * PSI element for a PostgreSQL CREATE AGGREGATE statement, built from either an AST node or a
 * stub, and visited as a create statement. Its arguments come from the stub when there is one.
 * Otherwise they come from the parameter list plus any ORDER BY parameters, or from an old-style
 * BASETYPE clause. The return argument is chosen among RETURNS-type clauses by their leading
 * keyword, with FINALFUNC winning over STYPE.
 */
package com.intellij.sql.dialects.postgres.psi;

import com.intellij.database.model.DasArgument;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.postgres.PgTypes;
import com.intellij.sql.dialects.postgres.PostgresElementTypes;
import com.intellij.sql.psi.SqlClause;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlOrderByClause;
import com.intellij.sql.psi.SqlParameterDefinition;
import com.intellij.sql.psi.SqlParameterList;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.SqlVisitor;
import com.intellij.sql.psi.impl.SqlCreateFunctionStatementImpl;
import com.intellij.sql.psi.stubs.SqlDefinitionStubElementType;
import com.intellij.sql.psi.stubs.SqlNamedElementStub;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PgCreateAggregateStatementImpl extends SqlCreateFunctionStatementImpl {
  public PgCreateAggregateStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  public PgCreateAggregateStatementImpl(SqlNamedElementStub<?> stub) {
    // The public stub constructor fixes the element type, while subclasses can pass their own
    // through the protected one.
    this(stub, PostgresElementTypes.Stubs.PG_CREATE_AGGREGATE_STATEMENT);
  }

  protected PgCreateAggregateStatementImpl(SqlNamedElementStub<?> stub, SqlDefinitionStubElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(SqlVisitor visitor) {
    visitor.visitSqlCreateStatement(this);
  }

  @Override
  @NotNull
  public Iterable<SqlParameterDefinition> getArguments() {
    // With a stub, the superclass result is returned and the PSI children below are not inspected.
    if (getStub() != null) {
      return super.getArguments();
    }

    SqlParameterList parameterList = PsiTreeUtil.getChildOfType(this, SqlParameterList.class);
    if (parameterList != null) {
      List<SqlParameterDefinition> parameters = PsiTreeUtil.getChildrenOfTypeAsList(parameterList, SqlParameterDefinition.class);

      SqlOrderByClause orderByClause = PsiTreeUtil.getChildOfType(parameterList, SqlOrderByClause.class);
      // With no ORDER BY clause, getChildrenOfTypeAsList gets null and returns an empty list.
      // Otherwise, for (a int ORDER BY b text), the result is a followed by b.
      List<SqlParameterDefinition> orderByParameters = PsiTreeUtil.getChildrenOfTypeAsList(orderByClause, SqlParameterDefinition.class);
      return ContainerUtil.concat(parameters, orderByParameters);
    }

    // old-style syntax: BASETYPE = type
    SqlClause baseType = PsiTreeUtil.getChildOfType(this, SqlClause.class);
    // Only the first SqlClause child is checked. If it does not begin with BASETYPE, the result is
    // empty.
    if (baseType != null && PsiUtilCore.getElementType(baseType.getFirstChild()) == PgTypes.PG_BASETYPE) {
      return PsiTreeUtil.getChildrenOfTypeAsList(baseType, SqlParameterDefinition.class);
    }
    return JBIterable.empty();
  }

  @Override
  @Nullable
  public DasArgument getReturnArgument() {
    // STYPE and FINALFUNC clauses share the RETURNS_CLAUSE element type and are told apart only by
    // their first child token. They are read from the stub or the PSI, whichever is available.
    SqlTypedDefinition[] clauses = getStubOrPsiChildren(SqlCompositeElementTypes.SQL_RETURNS_CLAUSE, SqlTypedDefinition.ARRAY_FACTORY);
    SqlTypedDefinition stype = null;
    SqlTypedDefinition finalFunc = null;
    // A later clause of the same kind overwrites an earlier one. If neither kind is found,
    // chooseNotNull returns null.
    for (SqlTypedDefinition clause : clauses) {
      IElementType type = PsiUtilCore.getElementType(clause.getFirstChild());
      if (type == PgTypes.PG_STYPE) {
        stype = clause;
      }
      else if (type == PgTypes.PG_FINALFUNC) {
        finalFunc = clause;
      }
    }

    // the final function's result takes precedence over the state type
    return (DasArgument)ObjectUtils.chooseNotNull(finalFunc, stype);
  }
}
