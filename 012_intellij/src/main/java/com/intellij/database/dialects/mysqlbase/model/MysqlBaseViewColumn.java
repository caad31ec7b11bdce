/*
 * Default behaviour for a column that belongs to a MySQL-family view. An implementor supplies
 * getParent, and getView, getMajorObject and getSchema all derive from that parent view. The
 * remaining metadata getters return fixed placeholders: position 0, no comment, no data type,
 * nullable and no default expression.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseViewColumn extends MysqlBaseLikeColumn, BasicTableOrViewColumn, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLUMN;
  }

  /**
   * Returns the parent view, or null when the column has no parent.
   */
  default @Nullable MysqlBaseView getView() {
    return getParent();
  }

  @Override
  @Nullable MysqlBaseView getParent();

  @Override
  @Nullable
  default MysqlBaseView getMajorObject() {
    return getView();
  }

  @Override
  @Nullable
  default PositioningNamingFamily<? extends @NotNull MysqlBaseViewColumn> getParentFamily() {
    // View columns expose no positioning family, so callers receive null.
    return null;
  }

  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    MysqlBaseView view = getView();
    // The schema is read through the view, so a column without a view yields null instead of
    // throwing.
    return (view != null) ? view.getSchema() : null;
  }

  @Override
  default short getPosition() {
    // Always 0, so view columns carry no ordinal position of their own.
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
  default @Nullable String getDefaultExpression() {
    return null;
  }
}
