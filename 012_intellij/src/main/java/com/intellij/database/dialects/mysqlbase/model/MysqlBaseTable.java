/*
 * Describes a table that belongs to a schema. It owns positioned columns plus named indices, keys,
 * foreign keys and triggers. Comment, engine and collation default to null, and the system flag
 * defaults to false.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseTable extends MysqlBaseLikeTable, BasicTable {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  @Nullable MysqlBaseSchema getParent();

  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    // The schema is the parent, so a table with no parent reports null for both.
    return getParent();
  }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends @NotNull MysqlBaseTable> getParentFamily() {
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends @NotNull MysqlBaseTableColumn> getColumns();

  @Override
  @NotNull NamingFamily<@NotNull ? extends @NotNull MysqlBaseIndex> getIndices();

  @Override
  @NotNull NamingFamily<@NotNull ? extends @NotNull MysqlBaseKey> getKeys();

  @Override
  @NotNull NamingFamily<@NotNull ? extends @NotNull MysqlBaseForeignKey> getForeignKeys();

  @NotNull NamingFamily<@NotNull ? extends @NotNull MysqlBaseTrigger> getTriggers();

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default boolean isSystem() {
    return false;
  }

  /**
   * Engine and collation return null unless an implementation overrides them, so callers must
   * handle the missing case.
   */
  default @Nullable String getEngine() {
    return null;
  }

  default @Nullable String getCollation() {
    return null;
  }
}
