/*
 * Describes a writable table column, with setters for position, comment, data type, not-null flag,
 * state number and default expression. Its table is the parent.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModTableColumn extends PgBaseTableColumn, PgBaseModLikeColumn, BasicModTableColumn {
  /**
   * The parent is the general table type, not the regular table used by keys and foreign keys.
   */
  @NotNull @Override PgBaseModTable getParent();
  @NotNull @Override ModPositioningNamingFamily<? extends PgBaseModTableColumn> getParentFamily();

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  @NotNull
  @Override
  default PgBaseModTable getTable() {
    return getParent();
  }
}
