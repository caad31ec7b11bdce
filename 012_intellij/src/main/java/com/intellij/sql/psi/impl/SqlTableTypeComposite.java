package com.intellij.sql.psi.impl;

import com.intellij.database.model.DataType;
import com.intellij.database.model.PsiObject;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The columns of one table type followed by those of another: the row of a join, or a type with
 * the columns of its super type first.
 */
public abstract class SqlTableTypeComposite extends SqlTableTypeBase {
  private final SqlTableType myFirst;
  private final SqlTableType mySecond;

  protected SqlTableTypeComposite(@NotNull SqlTableType first, @NotNull SqlTableType second) {
    myFirst = first;
    mySecond = second;
  }

  /**
   * The row of a join of the two: their columns side by side.
   */
  public static @NotNull SqlTableType join(@NotNull SqlTableType first, @NotNull SqlTableType second) {
    // This is the same as add: both only append the second's columns after the first's.
    return combine(first, second);
  }

  /**
   * The first type with the columns of the second added after its own.
   */
  public static @NotNull SqlTableType add(@NotNull SqlTableType first, @NotNull SqlTableType second) {
    return combine(first, second);
  }

  private static @NotNull SqlTableType combine(@NotNull SqlTableType first, @NotNull SqlTableType second) {
    // A side with no columns and no methods is dropped and the other returned as is, so no wrapper
    // is made.
    if (second.getColumnCount() == 0 && second.getMethods().isEmpty()) return first;
    if (first.getColumnCount() == 0 && first.getMethods().isEmpty()) return second;
    return new SqlTableTypeComposite(first, second) {
      @Override
      public @NotNull List<PsiObject> getMethods() {
        return ContainerUtil.concat(first.getMethods(), second.getMethods());
      }

      @Override
      public @NotNull DataType getDataType() {
        // A combined row always reports the generic table() data type.
        return DataTypeFactory.of("table()");
      }
    };
  }

  private SqlTableType part(int index) {
    // Indices below the first's column count belong to the first. All others, out-of-range ones
    // too, go to the second.
    return index < myFirst.getColumnCount() ? myFirst : mySecond;
  }

  private int local(int index) {
    int count = myFirst.getColumnCount();
    // For example, if the first has 3 columns and the second 2, index 4 becomes the second's
    // column 1.
    return index < count ? index : index - count;
  }

  @Override
  public int getColumnCount() {
    // The count is read from both parts on each call, not stored.
    return myFirst.getColumnCount() + mySecond.getColumnCount();
  }

  @Override
  public @Nullable String getColumnName(int index) {
    return part(index).getColumnName(local(index));
  }

  @Override
  public SqlType getColumnType(int index) {
    return part(index).getColumnType(local(index));
  }

  @Override
  public @Nullable PsiElement getColumnQualifier(int index) {
    return part(index).getColumnQualifier(local(index));
  }

  @Override
  public @NotNull PsiElement getColumnElement(int index) {
    return part(index).getColumnElement(local(index));
  }

  @Override
  public @Nullable PsiElement getSourceColumnElement(int index) {
    return part(index).getSourceColumnElement(local(index));
  }

  @Override
  public @Nullable String getColumnTypeAlias(int index) {
    return part(index).getColumnTypeAlias(local(index));
  }

  @Override
  public boolean isColumnTypeAliasQuoted(int index) {
    return part(index).isColumnTypeAliasQuoted(local(index));
  }

  @Override
  public boolean isColumnQuoted(int index) {
    return part(index).isColumnQuoted(local(index));
  }
}
