/*
 * Models a key constraint on a table: getParent gives the table, and getTable, getMajorObject and
 * getSchema forward from it. It restates the constraint defaults and adds two of its own, no
 * underlying index name and isPrimary false, so a key reads as non-primary unless an
 * implementation overrides this.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.NamingFamily;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseKey extends MysqlBaseConstraint, BasicKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.KEY;
  }

  @Override
  default @Nullable MysqlBaseTable getTable() {
    return getParent();
  }

  @Override
  @Nullable MysqlBaseTable getParent();

  @Override
  default @Nullable MysqlBaseTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends MysqlBaseKey> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    final var table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default boolean isDeferrable() {
    return false;
  }

  @Override
  default boolean isInitiallyDeferred() {
    return false;
  }

  /**
   * Ties the key to an index only by name, as a string, and is null on the default.
   */
  @Override
  default @Nullable String getUnderlyingIndexName() {
    return null;
  }

  @Override
  default boolean isPrimary() {
    return false;
  }
}
