package com.intellij.database.model.basic;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasTable;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.Nullable;

/**
 * A column of a table-like object.
 */
public interface BasicLikeColumn extends BasicMinorObject, BasicTypedElement, BasicArrangedElement, DasColumn {
  default @Nullable BasicLikeTable getLikeTable() {
    // Null when the parent is not table-like, and getTable is then null too.
    return ObjectUtils.tryCast(getParent(), BasicLikeTable.class);
  }

  @Override
  default @Nullable DasTable getTable() {
    return getLikeTable();
  }

  @Override
  default boolean isNotNull() {
    // False by default: the column allows nulls.
    return false;
  }
}
