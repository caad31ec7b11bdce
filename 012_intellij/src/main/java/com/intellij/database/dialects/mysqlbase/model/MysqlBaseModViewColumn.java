/*
 * Declares the writable side of a view column, narrowing parent and family to writable types and
 * adding setters for position, comment, data type, nullability and default expression.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModViewColumn extends MysqlBaseViewColumn, MysqlBaseModLikeColumn, BasicModTableOrViewColumn {
  @Override
  @NotNull MysqlBaseModView getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends @NotNull MysqlBaseModViewColumn> getParentFamily();

  @Override
  default @NotNull MysqlBaseModView getView() {
    return getParent();
  }

  @Override
  default @NotNull MysqlBaseModSchema getSchema() {
    // The schema is found by walking up through the parent view, so a column holds no schema
    // reference of its own.
    return getView().getSchema();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);
}
