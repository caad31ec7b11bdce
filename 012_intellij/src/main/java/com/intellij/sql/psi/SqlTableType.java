package com.intellij.sql.psi;

import com.intellij.database.model.PsiObject;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of a table-valued thing (a table, a query, a row): its columns, each with a name, a
 * type, the element defining it and the qualifier it is reached through.
 */
public abstract class SqlTableType extends SqlType {
  /**
   * The methods of the type's object; never null.
   */
  public abstract @NotNull List<PsiObject> getMethods();

  /**
   * Every per-column getter below takes an index below this count.
   */
  public abstract int getColumnCount();

  /**
   * Null for a column without a name.
   */
  public abstract @Nullable String getColumnName(int index);

  public abstract SqlType getColumnType(int index);

  /**
   * The element through which the column is reached (a table alias), or null.
   */
  public abstract @Nullable PsiElement getColumnQualifier(int index);

  /**
   * The element standing for the column here (a select item, a column definition).
   */
  public abstract @NotNull PsiElement getColumnElement(int index);

  /**
   * The element the column comes from in the end (the table's column a query takes), or null.
   */
  public abstract @Nullable PsiElement getSourceColumnElement(int index);

  /**
   * The name of the table type the column is reached through (an alias), or null.
   */
  public abstract @Nullable String getColumnTypeAlias(int index);

  /**
   * Whether the alias from getColumnTypeAlias was written in quotes.
   */
  public abstract boolean isColumnTypeAliasQuoted(int index);

  /**
   * Whether the column's name was written in quotes.
   */
  public abstract boolean isColumnQuoted(int index);

  /**
   * This table's columns followed by the other's (a join).
   */
  public abstract SqlTableType join(SqlTableType type);

  /**
   * This table's rows with the other's (a union): the columns of the first.
   */
  public abstract SqlTableType add(SqlTableType type);

  /**
   * This table without the column the element stands for.
   */
  public abstract SqlTableType subtract(@Nullable PsiElement element);

  /**
   * This table under an alias, its columns renamed by the names given.
   */
  public abstract SqlTableType alias(String aliasName, @Nullable PsiElement aliasElement, @NotNull List<? extends SqlNameElement> newColumns);

  /**
   * This table under an alias, its columns renamed (and typed) by the definitions given.
   */
  public abstract SqlTableType aliasByDefs(String aliasName, PsiElement aliasElement, @NotNull List<? extends SqlDefinition> newColumns);

  /**
   * Narrows the return type, so a table type concretized stays a table type and keeps its column
   * getters.
   */
  @Override
  public abstract @NotNull SqlTableType concretize(@Nullable Category category);
}
