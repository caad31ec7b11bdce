package com.intellij.sql.psi.impl;

import com.intellij.database.model.DataType;
import com.intellij.database.model.PsiObject;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlNameElement;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table type seen through an alias ("FROM t AS a(x, y)"): its columns are qualified by the alias
 * and the first ones renamed by the alias's column list.
 */
public class AliasedSqlTableType extends SqlTableTypeBase {
  /**
   * The table type being aliased; every column type and the column count it reports come from
   * here.
   */
  private final SqlTableType myBase;
  private final String myAliasName;
  private final PsiElement myAliasElement;
  /**
   * The alias's column list, matched to the base columns by position; it may be shorter or longer
   * than the base.
   */
  private final List<? extends PsiElement> myColumns;

  private AliasedSqlTableType(@NotNull SqlTableType base, @Nullable String aliasName, @Nullable PsiElement aliasElement,
                              @NotNull List<? extends PsiElement> columns) {
    myBase = base;
    myAliasName = aliasName;
    myAliasElement = aliasElement;
    myColumns = columns;
  }

  public static @NotNull SqlTableType fromNames(@NotNull SqlTableType base, @Nullable String aliasName, @Nullable PsiElement aliasElement,
                                                @NotNull List<? extends SqlNameElement> newColumns) {
    return new AliasedSqlTableType(base, aliasName, aliasElement, newColumns);
  }

  public static @NotNull SqlTableType fromDefs(@NotNull SqlTableType base, @Nullable String aliasName, @Nullable PsiElement aliasElement,
                                               @NotNull List<? extends SqlDefinition> newColumns) {
    return new AliasedSqlTableType(base, aliasName, aliasElement, newColumns);
  }

  /**
   * Past the end of the alias list there is no new name, so callers fall back to the base column.
   */
  private @Nullable PsiElement alias(int index) {
    return index < myColumns.size() ? myColumns.get(index) : null;
  }

  @Override
  public @NotNull List<PsiObject> getMethods() {
    return myBase.getMethods();
  }

  @Override
  public @NotNull DataType getDataType() {
    return myBase.getDataType();
  }

  @Override
  public @Nullable String getTypeName() {
    return myAliasName != null ? myAliasName : myBase.getTypeName();
  }

  @Override
  public @Nullable PsiElement getTypeElement() {
    return myAliasElement != null ? myAliasElement : myBase.getTypeElement();
  }

  @Override
  public int getColumnCount() {
    // The larger of the two counts: a base of 3 columns aliased as (x, y) gives 3 columns, and an
    // alias list of 4 over the same base gives 4.
    return Math.max(myBase.getColumnCount(), myColumns.size());
  }

  @Override
  public @Nullable String getColumnName(int index) {
    PsiElement alias = alias(index);
    if (alias instanceof SqlNameElement) return ((SqlNameElement)alias).getName();
    if (alias instanceof SqlDefinition) return ((SqlDefinition)alias).getName();
    return index < myBase.getColumnCount() ? myBase.getColumnName(index) : null;
  }

  @Override
  public SqlType getColumnType(int index) {
    // The type always comes from the base, even for a renamed column; a column only the alias list
    // has is of unknown type.
    return index < myBase.getColumnCount() ? myBase.getColumnType(index) : SqlType.UNKNOWN;
  }

  @Override
  public @Nullable PsiElement getColumnQualifier(int index) {
    // With an alias element, every column is qualified by the alias rather than by its base table.
    return myAliasElement != null ? myAliasElement : index < myBase.getColumnCount() ? myBase.getColumnQualifier(index) : null;
  }

  @Override
  public @NotNull PsiElement getColumnElement(int index) {
    PsiElement alias = alias(index);
    if (alias != null) return alias;
    return myBase.getColumnElement(index);
  }

  @Override
  public @Nullable PsiElement getSourceColumnElement(int index) {
    // Always the base column, never the alias entry, so that navigation reaches the column being
    // renamed.
    return index < myBase.getColumnCount() ? ObjectUtils.chooseNotNull(myBase.getSourceColumnElement(index), myBase.getColumnElement(index)) : null;
  }

  @Override
  public @Nullable String getColumnTypeAlias(int index) {
    // The same alias name for every index.
    return myAliasName;
  }
}
