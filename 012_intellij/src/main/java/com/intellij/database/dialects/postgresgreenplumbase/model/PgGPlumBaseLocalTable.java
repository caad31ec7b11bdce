package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseRegularTable;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the LocalTable kinds share.
 */
public interface PgGPlumBaseLocalTable extends PgGPlumBaseTable, PgBaseRegularTable {
  /**
   * Columns sit in a positioning family, so their order is kept. The other child kinds use
   * naming-identifying families.
   */
  @Override
  @NotNull PositioningNamingFamily<? extends PgGPlumBaseLocalTableColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends PgGPlumBaseIndex> getIndices();

  @NotNull NamingIdentifyingFamily<? extends PgGPlumBaseKey> getKeys();

  @NotNull NamingIdentifyingFamily<? extends PgGPlumBaseForeignKey> getForeignKeys();

  @Override
  @NotNull NamingIdentifyingFamily<? extends PgGPlumBaseCheck> getChecks();

  /**
   * False unless an implementation records that the table has OIDs.
   */
  default boolean isWithOids() {
    return false;
  }
}
