package com.intellij.database.access;

import com.intellij.database.dataSource.DatabaseConnection;
import org.jetbrains.annotations.NotNull;

/**
 * Lends a connection for a while: {@link #acquire()} before {@link #getConnection()}, {@link #release()} after.
 */
public interface ConnectionProvider {
  /**
   * Gets the connection ready; false when there is none to have.
   */
  boolean acquire() throws Exception;

  /**
   * Only valid after acquire returned true and before release.
   */
  @NotNull
  DatabaseConnection getConnection();

  void release();
}
