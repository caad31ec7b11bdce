package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseTableColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Models a table column with kind COLUMN and an abstract getSchema. Other properties default to
 * position 0, no comment, NO_DATA_TYPE, nullable, not inherited, no default expression and type id
 * 0.
 */
public interface PgGPlumBaseTableColumn extends PgBaseTableColumn, PgGPlumBaseLikeColumn, PgGPlumBaseMixinTableColumn {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable
  PgGPlumBaseSchema getSchema();

  @Override
  default short getPosition() {
    // Every column reports position 0 unless this is overridden, so ordering by position cannot
    // tell columns apart.
    return 0;
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  @NotNull
  default DataType getDataType() {
    // Returns a constant instead of null to keep the NotNull contract.
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default boolean isNotNull() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0L;
  }

  default boolean isInherited() {
    return false;
  }

  @Override
  @Nullable
  default String getDefaultExpression() {
    return null;
  }

  default long getTypeId() {
    return 0L;
  }
}
