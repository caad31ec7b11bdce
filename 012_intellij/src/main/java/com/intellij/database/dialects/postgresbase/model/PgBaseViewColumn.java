/*
 * Models a column of a Postgres-family view as a leaf whose parent is a view. getView and
 * getMajorObject both resolve to getParent. getSchema walks one step further up and asks the view
 * for its schema. Descriptive properties default to position 0, no comment, NO_DATA_TYPE,
 * isNotNull false and state number 0.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgBaseViewColumn extends PgBaseLikeColumn, BasicTableOrViewColumn, BasicLeaf {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  default @Nullable PgBaseView getView() {
    return getParent();
  }

  @Override
  @Nullable
  PgBaseView getParent();

  @Override
  default @Nullable PgBaseView getMajorObject() {
    return getView();
  }

  @Override
  default @Nullable PositioningNamingFamily<@NotNull ? extends PgBaseViewColumn> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgBaseSchema getSchema() {
    // Returns null when the column has no view; otherwise it takes the schema from the view, which
    // by default is the view's own parent.
    PgBaseView view = getView();
    return view == null ? null : view.getSchema();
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

  @Override
  default boolean isNotNull() {
    return false;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }
}
