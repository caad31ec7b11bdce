/*
 * Narrows the shared table-like interfaces to their editable forms. Any PgModLikeStoredTable
 * therefore yields an editable schema and editable column, rule and trigger families, and it
 * redeclares the common table setters. PgModIndex relies on this narrowed getSchema to reach its
 * schema through getTable.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeColumn;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeStoredTable;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModLikeStoredTable extends PgLikeStoredTable, PgGPlumBaseModLikeStoredTable {

  @Override
  @NotNull PgModSchema getSchema();

  /**
   * The column family is typed by the PgGPlumBaseModLikeColumn base rather than by a column type
   * from this package.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends PgGPlumBaseModLikeColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModRule> getRules();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModTrigger> getTriggers();


  @Override void setComment(@Nullable String value);
  @Override void setOwner(@Nullable String value);
  @Override void setFaceless(boolean value);
  @Override void setSystem(boolean value);
  @Override void setStateNumber(long value);
}
