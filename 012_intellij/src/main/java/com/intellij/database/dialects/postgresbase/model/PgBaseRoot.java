package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicMultiDatabaseRoot;
import com.intellij.database.model.families.NamingIdentifyingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * What the Root kinds share.
 */
public interface PgBaseRoot extends BasicMultiDatabaseRoot {
  /**
   * Narrowed so that callers get Postgres-family databases without a cast.
   */
  @Override
  @NotNull NamingIdentifyingFamily<? extends PgBaseDatabase> getDatabases();
}
