/*
 * Describes a writable view column, with setters for position, comment, data type, not-null flag
 * and state number. Unlike the table column, it declares no default-expression setter.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseModViewColumn extends PgBaseViewColumn, PgBaseModLikeColumn, BasicModTableOrViewColumn {
  @NotNull @Override PgBaseModView getParent();
  @NotNull @Override ModPositioningNamingFamily<? extends PgBaseModViewColumn> getParentFamily();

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

  @NotNull
  @Override
  default PgBaseModView getView() {
    return getParent();
  }

  /**
   * Resolves the schema in two hops: from the column to its view (the parent), then to that view's
   * schema, which is the view's own parent.
   */
  @NotNull
  @Override
  default PgBaseModSchema getSchema() {
    return getView().getSchema();
  }
}
