package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModRegularTable;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModLocalTable kinds share.
 */
public interface PgGPlumBaseModLocalTable extends PgGPlumBaseLocalTable, PgGPlumBaseModTable, PgBaseModRegularTable {
  /**
   * Each family is narrowed to its modifiable kind, so columns, indices, keys, foreign keys and
   * checks reached from a local table can be edited directly.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends PgGPlumBaseModLocalTableColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModIndex> getIndices();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModKey> getKeys();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModForeignKey> getForeignKeys();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModCheck> getChecks();

  /**
   * The with-oids flag is declared on local tables, not on the shared PgGPlumBaseModTable.
   */
  void setWithOids(boolean withOids);
}
