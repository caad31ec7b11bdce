/*
 * Models a column of a Postgres-family table as a leaf whose parent is a table. getTable returns
 * getParent and getMajorObject returns getTable, so all three resolve to the same object and an
 * implementation only provides getParent. Other properties default to empty values: position 0, no
 * comment, no default expression and NO_DATA_TYPE, and isNotNull is false.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableColumn;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseTableColumn extends PgBaseLikeColumn, BasicTableColumn, BasicLeaf {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  default @Nullable PgBaseTable getTable() {
    return getParent();
  }

  @Override
  @Nullable
  PgBaseTable getParent();

  /**
   * Going through getTable rather than getParent keeps the two answers identical even if an
   * implementation overrides getTable.
   */
  @Override
  default @Nullable PgBaseTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends PgBaseTableColumn> getParentFamily() {
    return null;
  }

  @Override
  default short getPosition() {
    return 0;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  /**
   * Defaulting to false means the column is treated as nullable unless an implementation says
   * otherwise.
   */
  @Override
  default boolean isNotNull() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }
}
