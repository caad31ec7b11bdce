package com.intellij.database.model.basic;

import com.intellij.database.model.families.NamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * The root of a model of one database, holding its schemas.
 */
public interface BasicSingleDatabaseRoot extends BasicRoot {
  /**
   * The root holds schemas directly, so getAllDatabases keeps BasicRoot's empty default.
   */
  @NotNull NamingFamily<? extends BasicSchema> getSchemas();
}
