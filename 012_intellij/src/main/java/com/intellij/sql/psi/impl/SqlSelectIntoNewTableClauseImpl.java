package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiColumn;
import com.intellij.database.model.PsiObject;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlSelectStatement;
import com.intellij.sql.psi.SqlTableDefinition;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * INTO new_table of SELECT (SQL Server, PostgreSQL): defines a table with the columns of the
 * query.
 */
public class SqlSelectIntoNewTableClauseImpl extends SqlClauseImpl implements SqlTableDefinition {
  public SqlSelectIntoNewTableClauseImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public @Nullable SqlExpression getQueryExpression() {
    // The nearest enclosing query expression wins. Failing that, the query that is a direct child
    // of the enclosing SELECT statement is used.
    SqlQueryExpression query = PsiTreeUtil.getParentOfType(this, SqlQueryExpression.class);
    if (query != null) return query;
    SqlSelectStatement statement = PsiTreeUtil.getParentOfType(this, SqlSelectStatement.class);
    return statement == null ? null : PsiTreeUtil.getChildOfType(statement, SqlQueryExpression.class);
  }

  @Override
  public @Nullable SqlNameElement getNameElement() {
    SqlNameElement name = PsiTreeUtil.getChildOfType(this, SqlIdentifier.class);
    // A plain identifier is preferred, and a reference is the fallback name.
    return name != null ? name : PsiTreeUtil.getChildOfType(this, SqlReferenceExpression.class);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return getNameElement();
  }

  @Override
  public @NotNull String getName() {
    SqlNameElement name = getNameElement();
    String text = name == null ? null : name.getName();
    // This is empty rather than null when there is no name element or the element has no name.
    return text == null ? "" : text;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    SqlNameElement element = getNameElement();
    // Renaming needs a name element to edit; without one the rename fails.
    if (element == null) throw new IncorrectOperationException("No name");
    element.setName(name);
    return this;
  }

  @Override
  public boolean isNameQuoted() {
    SqlNameElement name = getNameElement();
    return name != null && name.isQuotedIdentifier();
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  public @Nullable String getComment() {
    return null;
  }

  @Override
  public @Nullable DasObject getDasParent() {
    // A table made this way has no parent object in the model.
    return null;
  }

  @Override
  public @NotNull List<PsiColumn> getColumns() {
    return SqlImplUtil.createColumnInfos(this, getTableType());
  }

  @Override
  public @NotNull JBIterable<? extends PsiObject> getDasChildren(@Nullable ObjectKind kind) {
    // Only columns are children: a null kind asks for all of them, and any other kind gets
    // nothing.
    if (kind != null && kind != ObjectKind.COLUMN) return JBIterable.empty();
    return JBIterable.from(getColumns());
  }

  /**
   * The table's row: the query's, under the table's name.
   */
  public @NotNull SqlTableType getTableType() {
    SqlExpression query = getQueryExpression();
    // Without a query, the type starts from UNKNOWN.
    SqlType type = query == null ? SqlType.UNKNOWN : query.getSqlType();
    // The row is aliased to getName(), which may be empty.
    return SqlTableTypeBase.ensureTableType(type, this, this).alias(getName(), this, java.util.Collections.emptyList());
  }
}
