package com.intellij.database.model.basic;

import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.Family;

import org.jetbrains.annotations.Nullable;

public interface BasicKey extends BasicConstraint, DasTableKey {
  @Override
  default boolean isPrimary() {
    return false;
  }

  /**
   * The name of the index that holds the key, or null.
   */
  default @Nullable String getUnderlyingIndexName() {
    return null;
  }

  /**
   * The index of the key's table that holds the key, or null.
   */
  default @Nullable BasicIndex getUnderlyingIndex() {
    // The name is matched exactly against the indices of the key's own table. Only BasicIndex
    // instances count, and the first match wins.
    String name = getUnderlyingIndexName();
    BasicLikeTable table = getLikeTable();
    Family<? extends BasicElement> indices = name == null || table == null ? null : table.familyOf(ObjectKind.INDEX);
    if (indices == null) return null;
    for (BasicElement index : indices) {
      if (index instanceof BasicIndex && name.equals(index.getName())) return (BasicIndex)index;
    }
    return null;
  }
}
