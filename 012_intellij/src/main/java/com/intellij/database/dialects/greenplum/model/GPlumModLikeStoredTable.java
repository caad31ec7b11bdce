/*
 * Describes a Greenplum table-like element that stores data. It ties the element to a settable
 * schema and narrows its column, rule and trigger families to the settable model types. Setters
 * cover the comment, owner, faceless and system flags and the state number; this interface gives
 * no importProperties default.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeColumn;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModLikeStoredTable;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModLikeStoredTable extends GPlumLikeStoredTable, PgGPlumBaseModLikeStoredTable {

  @Override
  @NotNull
  GPlumModSchema getSchema();

  /**
   * Columns sit in a positioning family, unlike rules and triggers.
   */
  @Override
  @NotNull
  ModPositioningNamingFamily<? extends PgGPlumBaseModLikeColumn> getColumns();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModRule> getRules();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends GPlumModTrigger> getTriggers();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setSystem(boolean system);

  @Override
  void setStateNumber(long stateNumber);
}
