package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.util.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data source that stands for a database system: it knows the DBMS and the server version.
 */
public interface DatabaseSystem extends DasDataSource {
  /**
   * Same contracts as in DasDataSource; the version may still be null.
   */
  @NotNull Dbms getDbms();

  @Nullable Version getVersion();
}
