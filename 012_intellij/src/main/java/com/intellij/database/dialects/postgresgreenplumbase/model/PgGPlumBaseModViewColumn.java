/*
 * Narrows a view column's parent, view and family getters to PgGPlumBaseMod types and redeclares
 * its setters. The view and the schema are both derived from getParent.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModViewColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgGPlumBaseModViewColumn
  extends PgGPlumBaseViewColumn, PgBaseModViewColumn, PgGPlumBaseModLikeColumn {
  @NotNull
  @Override
  default PgGPlumBaseModView getView() {
    return getParent();
  }

  @NotNull
  @Override
  PgGPlumBaseModView getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends PgGPlumBaseModViewColumn> getParentFamily();

  /**
   * The schema is two hops away: column to view (its parent), then view to schema (the view's
   * parent). Both links are non-null, so no null check is needed.
   */
  @NotNull
  @Override
  default PgGPlumBaseModSchema getSchema() {
    return getView().getSchema();
  }


  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType type);

  @Override
  void setNotNull(boolean value);

  @Override
  void setStateNumber(long stateNumber);
}
