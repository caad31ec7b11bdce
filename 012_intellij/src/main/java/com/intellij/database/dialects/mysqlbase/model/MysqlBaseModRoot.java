/*
 * Mutable root of a single-database model that holds the schema and collation families, with
 * setters for the default engine, the default temporary engine and the default identifier casing.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModSingleDatabaseRoot;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.util.Casing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModRoot extends MysqlBaseRoot, BasicModSingleDatabaseRoot {
  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModSchema> getSchemas();

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModCollation> getCollations();

  void setDefaultEngine(@Nullable String defaultEngine);

  void setDefaultTmpEngine(@Nullable String defaultTmpEngine);

  @Override
  void setDefaultCasing(@NotNull Casing defaultCasing);

  /**
   * Maps the flag onto a casing: true stores BasicNamespace.LOWER_CASING and false stores
   * EXACT_CASING, so it is a shorthand for setDefaultCasing and keeps no flag of its own.
   */
  default void setLcIdentifiers(boolean lcIdentifiers) {
    setDefaultCasing(lcIdentifiers ? com.intellij.database.model.basic.BasicNamespace.LOWER_CASING
                                   : com.intellij.database.model.basic.BasicNamespace.EXACT_CASING);
  }
}
