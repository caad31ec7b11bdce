package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseViewColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Models a view column with kind COLUMN. Its view, major object and schema all derive from
 * getParent, so a column without a parent view reports null for each. Position, comment, data
 * type, nullability and state number get fixed defaults.
 */
public interface PgGPlumBaseViewColumn extends PgBaseViewColumn, PgGPlumBaseLikeColumn {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  @Override
  @Nullable
  default PgGPlumBaseView getView() {
    return getParent();
  }

  @Override
  @Nullable
  PgGPlumBaseView getParent();

  @Override
  @Nullable
  default PgGPlumBaseView getMajorObject() { return getView(); }

  @Override
  @Nullable
  default PositioningNamingFamily<@NotNull ? extends PgGPlumBaseViewColumn> getParentFamily() {
    return null;
  }

  @Override
  @Nullable
  default PgGPlumBaseSchema getSchema() {
    // The schema is two levels up (column, then view, then schema), and a null view short-circuits
    // to null.
    PgGPlumBaseView t = getView();
    return t == null ? null : t.getSchema();
  }

  @Override
  default short getPosition() {
    // Every view column reports position 0 unless this is overridden.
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
    // Returns a constant instead of null, in line with the NotNull annotation.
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
}
