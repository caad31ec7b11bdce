/*
 * Mutable table in a schema that narrows the like-table column family to table columns and exposes
 * named families of indices, keys, foreign keys and triggers. getSchema returns the parent, and
 * setters cover comment, system flag, storage engine and collation.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModTable extends MysqlBaseTable, MysqlBaseModLikeTable {
  @Override
  @NotNull MysqlBaseModSchema getParent();

  @Override
  default @NotNull MysqlBaseModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModTable> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MysqlBaseModTableColumn> getColumns();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModIndex> getIndices();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModKey> getKeys();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModForeignKey> getForeignKeys();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModTrigger> getTriggers();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSystem(boolean system);

  /**
   * A nullable string; the root holds separate default engine values.
   */
  void setEngine(@Nullable String engine);

  void setCollation(@Nullable String collation);
}
