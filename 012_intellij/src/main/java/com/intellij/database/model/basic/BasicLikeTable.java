package com.intellij.database.model.basic;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.families.PositioningNamingFamily;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * An object with columns (table, view, table type).
 */
public interface BasicLikeTable extends BasicMajorObject, DasTable {
  /**
   * Every table-like object must supply its columns.
   */
  @NotNull PositioningNamingFamily<? extends BasicLikeColumn> getColumns();

  @Override
  default boolean isSystem() {
    // By default the table is neither system nor temporary and its columns carry no attributes.
    return false;
  }

  @Override
  default boolean isTemporary() {
    return false;
  }

  @Override
  default @NotNull Set<DasColumn.Attribute> getColumnAttrs(@NotNull DasColumn column) {
    return Collections.emptySet();
  }
}
