package com.intellij.database.model.basic;

import com.intellij.database.model.families.NamingFamily;

import org.jetbrains.annotations.NotNull;

/**
 * A database of a multi-database server, holding its schemas.
 */
public interface BasicMateDatabase extends BasicDatabase {
  /**
   * A naming family, so a schema can be found by name.
   */
  @NotNull NamingFamily<? extends BasicSchema> getSchemas();
}
