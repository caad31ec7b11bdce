package com.intellij.sql.database;

import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbDataSource;

import org.jetbrains.annotations.Nullable;

/**
 * A data source made of SQL files (DDL kept in the project) rather than of a connection: its
 * objects are those the files define. It may lie on top of another data source, whose objects
 * it sees too.
 */
public interface SqlDataSource extends DasDataSource {
  /**
   * The data source this one lies on, or null.
   */
  @Nullable DbDataSource getParentDataSource();
}
