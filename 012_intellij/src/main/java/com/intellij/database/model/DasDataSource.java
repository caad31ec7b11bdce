package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/**
 * A data source: a named place objects come from (a database connection, a set of DDL files),
 * with the model of the objects known of it.
 */
public interface DasDataSource extends DasObject {
  /**
   * The identifier that stays the same when the data source is renamed.
   */
  @NotNull String getUniqueId();

  /**
   * The model of the data source's objects.
   */
  @NotNull DasModel getModel();
}
