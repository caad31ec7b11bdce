package com.intellij.database.model.properties;

/**
 * When an Oracle materialized view is refreshed.
 */
public enum OraMatViewRefreshMode {
  /**
   * REFRESH_NEVER is declared first, so its ordinal is 0.
   */
  REFRESH_NEVER, REFRESH_ON_DEMAND, REFRESH_ON_COMMIT
}
