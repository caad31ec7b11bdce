package com.intellij.database.run.ui;

/**
 * Which data of a grid is read: as the database holds it, or with the user's pending changes applied.
 */
public enum DataAccessType {
  /**
   * TableResultPanel gives the same model for both types.
   */
  DATABASE_DATA, DATA_WITH_MUTATIONS
}
