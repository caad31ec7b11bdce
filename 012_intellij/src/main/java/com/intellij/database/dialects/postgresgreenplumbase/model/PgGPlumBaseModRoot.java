package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModRoot;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModRoot kinds share.
 */
public interface PgGPlumBaseModRoot extends PgGPlumBaseRoot, PgBaseModRoot {
  /**
   * Narrows both families to their modifiable kinds. Roles sit on the root beside the databases.
   */
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModDatabase> getDatabases();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgGPlumBaseModRole> getRoles();
}
