package com.intellij.database.model;

import com.intellij.openapi.util.Iconable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data source: a named place objects come from (a database connection, a set of DDL files),
 * with the model of the objects known of it.
 */
public interface DasDataSource extends DasObject, Iconable {
  /**
   * The identifier that stays the same when the data source is renamed.
   */
  @NotNull String getUniqueId();

  /**
   * The model of the data source's objects.
   */
  @NotNull DasModel getModel();

  /**
   * The DBMS of the data source.
   */
  @NotNull com.intellij.database.Dbms getDbms();

  /**
   * The server's version, when known.
   */
  @Nullable com.intellij.database.util.Version getVersion();

  /**
   * The database product's name and version as its last connection reported them.
   */
  @NotNull NameVersion getDatabaseVersion();

  /**
   * How the data source is connected to, or null for one that is not read from a connection.
   */
  default @Nullable RawConnectionConfig getConnectionConfig() {
    // Only data sources read over a connection need to override this. Callers must handle null,
    // which is the answer for any other data source.
    return null;
  }
}
