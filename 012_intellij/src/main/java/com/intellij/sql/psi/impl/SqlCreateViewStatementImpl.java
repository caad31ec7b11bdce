package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiColumn;
import com.intellij.database.model.PsiObject;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.SqlCreateViewStatement;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.stubs.SqlStubbedDefinitionImpl;
import com.intellij.sql.psi.stubs.SqlTableStub;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CREATE VIEW: a table whose columns are those of its query (renamed by its column list).
 */
public class SqlCreateViewStatementImpl extends SqlStubbedDefinitionImpl<SqlTableStub> implements SqlCreateViewStatement, SqlTableDefinition {
  public SqlCreateViewStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @SuppressWarnings("rawtypes")
  public SqlCreateViewStatementImpl(@NotNull SqlTableStub stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable SqlQueryExpression getQueryExpression() {
    // With a stub, the query comes from the stub. If that expression is not itself a query, the
    // first query expression inside it is used.
    SqlTableStub stub = getStub();
    if (stub != null) {
      SqlExpression expression = stub.getQueryExpression();
      return expression instanceof SqlQueryExpression ? (SqlQueryExpression)expression : PsiTreeUtil.findChildOfType(expression, SqlQueryExpression.class);
    }
    // Without a stub, the first query expression found depth first in the statement.
    return PsiTreeUtil.findChildOfType(this, SqlQueryExpression.class);
  }

  /**
   * The view's row: the query's, its columns renamed by the view's column list.
   */
  public @NotNull SqlTableType getTableType() {
    SqlQueryExpression query = getQueryExpression();
    // A view without a query gets UNKNOWN, which still goes through ensureTableType.
    SqlType type = query == null ? SqlType.UNKNOWN : query.getSqlType();
    SqlTableType table = SqlTableTypeBase.ensureTableType(type, this, this);
    // Aliases inside a query belong to that query's own select list. Only those outside any query,
    // i.e. the view's column list, rename columns.
    List<SqlColumnAliasDefinition> aliases = PsiTreeUtil.findChildrenOfType(this, SqlColumnAliasDefinition.class).stream()
      .filter(a -> PsiTreeUtil.getParentOfType(a, SqlQueryExpression.class) == null).toList();
    // CREATE VIEW v(a, b) AS SELECT x, y FROM t gives columns a and b. Without (a, b), x and y
    // keep their names under v.
    return aliases.isEmpty() ? table.alias(getName(), this, java.util.Collections.emptyList()) : table.aliasByDefs(getName(), this, aliases);
  }

  @Override
  public @NotNull List<PsiColumn> getColumns() {
    return SqlImplUtil.createColumnInfos(this, getTableType());
  }

  @Override
  public @NotNull JBIterable<? extends PsiObject> getDasChildren(@Nullable ObjectKind kind) {
    // Columns are the only children. A null kind means every kind, which is just the columns.
    if (kind != null && kind != ObjectKind.COLUMN) return JBIterable.empty();
    return JBIterable.from(getColumns());
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    return SqlImplUtil.processDeclarationsDefault(this, true, processor, state, lastParent, place);
  }
}
