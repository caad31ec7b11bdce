package com.intellij.sql.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlOrderByClause;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlSelectClause;
import com.intellij.sql.psi.SqlTableExpression;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlWithClause;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A query: SELECT with its table part, a union, VALUES, or a query with a WITH clause. Its type
 * is the table it gives; the names of its SELECT and ORDER BY clauses see the columns of its FROM
 * clause, the whole query sees the queries its WITH clause names.
 */
public class SqlQueryExpressionImpl extends SqlExpressionImpl implements SqlQueryExpression {
  public SqlQueryExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @Nullable SqlSelectClause getSelectClause() {
    return PsiTreeUtil.getChildOfType(this, SqlSelectClause.class);
  }

  @Override
  public @Nullable SqlTableExpression getTableExpression() {
    return PsiTreeUtil.getChildOfType(this, SqlTableExpression.class);
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    SqlSelectClause select = getSelectClause();
    // With a SELECT clause, the type comes from its expressions alone.
    if (select != null) return SqlImplUtil.getSelectType(select.getExpressions(), null);
    // A union gives the columns of its first query; VALUES, a parenthesized query or WITH ... the
    // type of the query in it.
    for (SqlExpression child : PsiTreeUtil.getChildrenOfTypeAsList(this, SqlExpression.class)) {
      SqlType type = child.getSqlType();
      if (type instanceof SqlTableType) return type;
    }
    // When no child expression gives a table type, the type is unknown.
    return SqlType.UNKNOWN;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    SqlWithClause with = PsiTreeUtil.getChildOfType(this, SqlWithClause.class);
    // The WITH clause's names are offered to the whole query, but not when the walk comes up from
    // inside the WITH clause itself. Null as last parent hands over all of them.
    if (with != null && lastParent != with && !with.processDeclarations(processor, state, null, place)) return false;
    SqlTableExpression table = getTableExpression();
    // FROM columns are offered to places in other children (SELECT, WHERE ...). They are not
    // offered from inside the table part itself, nor when the walk starts at this query (null last
    // parent).
    if (table != null && lastParent != table && lastParent != null) {
      if (!SqlImplUtil.processFromReferences(processor, state, table, place, lastParent)) return false;
    }
    // ORDER BY follows the query it sorts: it sees the columns that query gives, then those of its FROM clause.
    SqlQueryExpression query = PsiTreeUtil.getChildOfType(this, SqlQueryExpression.class);
    // Only for an ORDER BY standing after a nested query (a union or a query in parentheses). A
    // plain SELECT's ORDER BY gets its FROM columns above.
    if (query != null && lastParent instanceof SqlOrderByClause) {
      if (!SqlImplUtil.processFromReferences(processor, state, query, place, lastParent)) return false;
      table = query.getTableExpression();
      if (table != null && !SqlImplUtil.processFromReferences(processor, state, table, place, lastParent)) return false;
    }
    return true;
  }
}
