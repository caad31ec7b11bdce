package com.intellij.database.model.properties;

/**
 * How an Oracle materialized view is refreshed.
 */
public enum OraMatViewRefreshMethod {
  /**
   * REFRESH_NEVER is declared first, so its ordinal is 0.
   */
  REFRESH_NEVER, REFRESH_FAST, REFRESH_COMPLETE, REFRESH_FORCE
}
