package com.intellij.sql.psi.impl;

import com.intellij.database.model.DataType;
import com.intellij.database.model.PsiObject;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table type seen as of another category (a row type as a record, a table as a collection):
 * the same columns.
 */
public class ConcreteSqlTableType extends SqlTableTypeBase {
  private final SqlTableType myBase;
  /**
   * Null means the base's category is kept.
   */
  private final Category myCategory;

  public ConcreteSqlTableType(@NotNull SqlTableType base, @Nullable Category category) {
    myBase = base;
    myCategory = category;
  }

  @Override
  public @NotNull Category getCategory() {
    return myCategory != null ? myCategory : myBase.getCategory();
  }

  @Override
  public @NotNull SqlTableType concretize(@Nullable Category category) {
    // No category or the current one returns this; a new one wraps the base rather than this, so
    // wrappers never nest.
    return category == null || category == getCategory() ? this : new ConcreteSqlTableType(myBase, category);
  }

  /**
   * Everything but the category is the base's, so columns, names and types stay the same under any
   * category.
   */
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
    return myBase.getTypeName();
  }

  @Override
  public @Nullable PsiElement getTypeElement() {
    return myBase.getTypeElement();
  }

  @Override
  public int getColumnCount() {
    return myBase.getColumnCount();
  }

  @Override
  public @Nullable String getColumnName(int index) {
    return myBase.getColumnName(index);
  }

  @Override
  public SqlType getColumnType(int index) {
    return myBase.getColumnType(index);
  }

  @Override
  public @Nullable PsiElement getColumnQualifier(int index) {
    return myBase.getColumnQualifier(index);
  }

  @Override
  public @NotNull PsiElement getColumnElement(int index) {
    return myBase.getColumnElement(index);
  }

  @Override
  public @Nullable PsiElement getSourceColumnElement(int index) {
    return myBase.getSourceColumnElement(index);
  }

  @Override
  public @Nullable String getColumnTypeAlias(int index) {
    return myBase.getColumnTypeAlias(index);
  }

  @Override
  public boolean isColumnTypeAliasQuoted(int index) {
    return myBase.isColumnTypeAliasQuoted(index);
  }

  @Override
  public boolean isColumnQuoted(int index) {
    return myBase.isColumnQuoted(index);
  }
}
