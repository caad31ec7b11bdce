/*
 * Read-only Hive view column that mirrors the table column: getView and getMajorObject forward to
 * the parent view, and getSchema goes one step further to that view's schema. Its defaults give
 * kind COLUMN, position zero, no comment and the shared no-data-type constant; only the parent is
 * abstract.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicTableOrViewColumn;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseViewColumn extends HiveBaseLikeColumn, BasicTableOrViewColumn, BasicLeaf {
  /**
   * @return not null
   */
  @Override
  public default @NotNull ObjectKind getKind() {
    ObjectKind $ = ObjectKind.COLUMN;

    return $;
  }

  /**
   * @return nullable
   */
  public default @Nullable HiveBaseView getView() {
    return getParent();
  }

  /**
   * @return nullable
   */
  @Override
  public abstract @Nullable HiveBaseView getParent();

  /**
   * @return nullable
   */
  @Override
  public default @Nullable HiveBaseView getMajorObject() {
    // The major object is the owning view, so callers get the view rather than the column.
    return getView();
  }

  /**
   * @return nullable
   */
  @Override
  public default @Nullable PositioningNamingFamily<@NotNull ? extends HiveBaseViewColumn> getParentFamily() {
    return null;
  }

  /**
   * @return nullable
   */
  @Override
  public default @Nullable HiveBaseSchema getSchema() {
    // Null-guarded walk: a column without a view yields a null schema rather than an exception.
    HiveBaseView v = getView();
    return v != null ? v.getSchema() : null;
  }

  @Override
  public default short getPosition() {
    return 0;
  }

  /**
   * @return nullable
   */
  @Override
  public default @Nullable String getComment() {
    return null;
  }

  /**
   * @return not null
   */
  @Override
  public default @NotNull DataType getDataType() {
    // Returns a shared sentinel instead of null, which keeps the not-null contract when no type is
    // known.
    DataType $ = ModelConsts.NO_DATA_TYPE;

    return $;
  }
}
