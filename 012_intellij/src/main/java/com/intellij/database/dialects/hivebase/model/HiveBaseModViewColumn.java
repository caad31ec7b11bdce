/*
 * Modifiable variant of a Hive view column that adds setters for position, comment and data type,
 * and narrows the parent to a non-null modifiable view held in a positioning family. A schema
 * lookup goes from the column to its view and then to that view's schema, so each call takes two
 * parent steps.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseModViewColumn extends HiveBaseViewColumn, HiveBaseModLikeColumn, BasicModTableOrViewColumn {
  /**
   * @setter {@link #getPosition()}
   */
  @Override
  abstract void setPosition(short newPosition);

  /**
   * @setter {@link #getComment()}
   */
  @Override
  abstract void setComment(@Nullable String newComment);

  /**
   * @setter {@link #getDataType()}
   */
  @Override
  abstract void setDataType(@NotNull DataType newDataType);

  /**
   * @return not null
   */
  @Override
  public default @NotNull HiveBaseModView getView() {
    return getParent();
  }

  /**
   * @return not null
   */
  @Override
  public abstract @NotNull HiveBaseModView getParent();

  /**
   * @return not null
   */
  @Override
  public abstract @NotNull ModPositioningNamingFamily<? extends HiveBaseModViewColumn> getParentFamily();

  /**
   * @return not null
   */
  @Override
  public default @NotNull HiveBaseModSchema getSchema() {
    // No schema is stored on the column; it is read from the view on every call.
    HiveBaseModSchema $ = getView().getSchema();

    return $;
  }
}
