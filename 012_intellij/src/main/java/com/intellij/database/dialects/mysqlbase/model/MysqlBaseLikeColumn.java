/*
 * Gives column defaults for table-like objects: kind COLUMN, position 0, no data type, nullable,
 * and null comment, default expression, on-update expression and sequence identity. It declares no
 * parent accessor; MysqlBaseLikeTable exposes these columns through getColumns.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrViewColumn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseLikeColumn extends BasicTableOrViewColumn, BasicArrangedElement, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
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
   * False means the column accepts nulls, so a column that reports nothing reads as nullable.
   */
  @Override
  default boolean isNotNull() {
    return false;
  }

  @Override
  default @Nullable String getDefaultExpression() {
    return null;
  }

  /**
   * The on-update expression is a separate string from the default expression and is null when it
   * is absent.
   */
  default @Nullable String getOnUpdate() {
    return null;
  }

  default @Nullable com.intellij.database.model.SequenceIdentity getSequenceIdentity() {
    return null;
  }
}
