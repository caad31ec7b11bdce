package com.intellij.sql.psi.impl;

import com.intellij.database.model.DataType;
import com.intellij.database.model.PsiObject;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table type without one of its columns (the column an element stands for: "SELECT * EXCEPT"
 * or the column a USING join merges).
 */
public class SubtractedSqlTableTypeImpl extends SqlTableTypeBase {
  private final SqlTableType myBase;
  private final int[] myIndices;

  private SubtractedSqlTableTypeImpl(@NotNull SqlTableType base, int @NotNull [] indices) {
    myBase = base;
    myIndices = indices;
  }

  /**
   * The type without the columns whose element (or source element) is the element; the same type
   * when there is none.
   */
  public static @NotNull SqlTableType subtract(@NotNull SqlTableType base, @Nullable PsiElement element) {
    if (element == null) return base;
    List<Integer> kept = new ArrayList<>();
    for (int i = 0, count = base.getColumnCount(); i < count; i++) {
      if (base.getColumnElement(i) == element || base.getSourceColumnElement(i) == element) continue;
      kept.add(i);
    }
    if (kept.size() == base.getColumnCount()) return base;
    return new SubtractedSqlTableTypeImpl(base, kept.stream().mapToInt(Integer::intValue).toArray());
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
    return myBase.getTypeName();
  }

  @Override
  public @Nullable PsiElement getTypeElement() {
    return myBase.getTypeElement();
  }

  @Override
  public int getColumnCount() {
    return myIndices.length;
  }

  @Override
  public @Nullable String getColumnName(int index) {
    return myBase.getColumnName(myIndices[index]);
  }

  @Override
  public SqlType getColumnType(int index) {
    return myBase.getColumnType(myIndices[index]);
  }

  @Override
  public @Nullable PsiElement getColumnQualifier(int index) {
    return myBase.getColumnQualifier(myIndices[index]);
  }

  @Override
  public @NotNull PsiElement getColumnElement(int index) {
    return myBase.getColumnElement(myIndices[index]);
  }

  @Override
  public @Nullable PsiElement getSourceColumnElement(int index) {
    return myBase.getSourceColumnElement(myIndices[index]);
  }

  @Override
  public @Nullable String getColumnTypeAlias(int index) {
    return myBase.getColumnTypeAlias(myIndices[index]);
  }
}
