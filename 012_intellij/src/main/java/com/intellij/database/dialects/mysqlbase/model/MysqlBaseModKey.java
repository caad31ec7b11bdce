/*
 * Mutable key owned by a table, built on the shared constraint setters and adding a primary flag
 * and the name of an underlying index. getTable returns the parent, and getSchema goes through
 * that table.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModNamingFamily;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModKey extends MysqlBaseKey, MysqlBaseModConstraint, BasicModKey {
  @Override
  default @NotNull MysqlBaseModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull MysqlBaseModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModKey> getParentFamily();

  @Override
  default @NotNull MysqlBaseModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * Wraps the array with Arrays.asList and forwards it to the list setter.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setDeferrable(boolean deferrable);

  @Override
  void setInitiallyDeferred(boolean initiallyDeferred);

  /**
   * The index is referred to by name only, and the name may be null.
   */
  void setUnderlyingIndexName(@Nullable String underlyingIndexName);

  @Override
  void setPrimary(boolean primary);
}
