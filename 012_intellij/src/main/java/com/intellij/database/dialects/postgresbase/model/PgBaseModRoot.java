package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModMultiDatabaseRoot;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the ModRoot kinds share.
 */
public interface PgBaseModRoot extends PgBaseRoot, BasicModMultiDatabaseRoot {
  /**
   * Narrows the databases to a modifiable family of modifiable databases.
   */
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgBaseModDatabase> getDatabases();
}
