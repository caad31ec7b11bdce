/*
 * Mutable index owned by a table: getTable returns the parent, and getSchema goes through that
 * table. Setters cover comment, column names, the reverseColNames set, uniqueness and a free-form
 * type string.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingFamily;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModIndex extends MysqlBaseIndex, BasicModNamedElement, BasicModIndex {
  @Override
  default @NotNull MysqlBaseModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull MysqlBaseModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModIndex> getParentFamily();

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

  /**
   * A Set, so each name is held at most once here, while colNames is an ordered List.
   */
  @Override
  void setReverseColNames(@NotNull Set<String> reverseColNames);

  @Override
  void setUnique(boolean unique);

  void setType(@Nullable String type);
}
