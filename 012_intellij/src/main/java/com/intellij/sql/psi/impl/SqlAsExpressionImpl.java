package com.intellij.sql.psi.impl;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.PsiObject;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlAsExpression;
import com.intellij.sql.psi.SqlColumnAliasDefinition;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlFromClause;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlJoinExpression;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An expression with an alias ("a + 1 AS x", "t AS u (p, q)"): it names the value in the select
 * list, or the table in FROM (whose columns the alias's column list renames).
 */
public class SqlAsExpressionImpl extends SqlExpressionImpl implements SqlAsExpression, PsiObject, PsiNameIdentifierOwner {
  public SqlAsExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public void accept(com.intellij.sql.psi.SqlVisitor visitor) {
    visitor.visitSqlAsExpression(this);
  }

  @Override
  public @Nullable SqlExpression getExpression() {
    return PsiTreeUtil.getChildOfType(this, SqlExpression.class);
  }

  @Override
  public @Nullable SqlIdentifier getNameElement() {
    return PsiTreeUtil.getChildOfType(this, SqlIdentifier.class);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    return getNameElement();
  }

  @Override
  public @NotNull String getName() {
    SqlIdentifier identifier = getNameElement();
    String name = identifier == null ? null : identifier.getName();
    // Empty rather than null when the alias has no identifier.
    return name == null ? "" : name;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    SqlIdentifier identifier = getNameElement();
    // Renaming needs an identifier to change; without one the operation fails.
    if (identifier == null) throw new IncorrectOperationException("No alias to rename");
    identifier.setName(name);
    return this;
  }

  @Override
  public boolean isNameQuoted() {
    SqlIdentifier identifier = getNameElement();
    return identifier != null && identifier.isQuotedIdentifier();
  }

  @Override
  public @NotNull List<SqlColumnAliasDefinition> getColumnAliasList() {
    SqlColumnAliasListImpl list = PsiTreeUtil.getChildOfType(this, SqlColumnAliasListImpl.class);
    // Empty when the alias has no column list.
    return list == null ? Collections.emptyList() : list.getColumnAliasList();
  }

  /**
   * Whether this names a table of a FROM clause, joined or not (rather than a value of a select list).
   */
  public boolean isTableAlias() {
    // A table joined in FROM sits inside join expressions, so climb through them before checking
    // for the FROM clause.
    PsiElement parent = getParent();
    while (parent instanceof SqlJoinExpression) parent = parent.getParent();
    // Stopping the search at the nearest enclosing expression keeps an alias inside a nested
    // expression from counting as a table alias of an outer FROM.
    return PsiTreeUtil.getParentOfType(this, SqlFromClause.class, true, SqlExpression.class) != null ||
           parent instanceof SqlFromClause;
  }

  @Override
  public @NotNull ObjectKind getKind() {
    // The kind follows position: TABLE in FROM, COLUMN in a select list.
    return isTableAlias() ? ObjectKind.TABLE : ObjectKind.COLUMN;
  }

  @Override
  public @Nullable String getComment() {
    return null;
  }

  @Override
  public @Nullable DasObject getDasParent() {
    return null;
  }

  @Override
  protected @NotNull SqlType computeSqlType() {
    SqlExpression expression = getExpression();
    SqlType type = expression == null ? SqlType.UNKNOWN : expression.getSqlType();
    // A value alias keeps the type of its expression unchanged.
    if (!isTableAlias()) return type;
    // A table alias forces the type into a table type, then names it by the alias and renames its
    // columns by the column list.
    SqlTableType table = SqlTableTypeBase.ensureTableType(type, this, this);
    List<SqlColumnAliasDefinition> columns = getColumnAliasList();
    return table.aliasByDefs(getName(), this, columns);
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    // Declares nothing itself; true lets the walk go on to the enclosing scopes.
    return true;
  }
}
