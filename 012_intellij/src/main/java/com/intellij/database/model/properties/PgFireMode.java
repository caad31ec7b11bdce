package com.intellij.database.model.properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * When a PostgreSQL trigger or rule fires with respect to replication.
 */
public enum PgFireMode {
  ORIGIN, ALWAYS, REPLICA, DISABLED;

  /**
   * The mode by the catalog's letter (O, A, R, D; any case); ORIGIN for another letter.
   */
  public static @NotNull PgFireMode of(char code) {
    // Upper-casing first lets 'a' and 'A' give the same mode. 'O' and every unknown letter fall to
    // the default branch and give ORIGIN.
    switch (Character.toUpperCase(code)) {
      case 'A': return ALWAYS;
      case 'R': return REPLICA;
      case 'D': return DISABLED;
      default: return ORIGIN;
    }
  }
}
