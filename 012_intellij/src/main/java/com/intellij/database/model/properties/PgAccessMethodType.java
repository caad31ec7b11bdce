package com.intellij.database.model.properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a PostgreSQL access method serves: indices or tables.
 */
public enum PgAccessMethodType {
  UNKNOWN("unknown"), INDEX("index"), TABLE("table");

  /** The word of the TYPE clause. */
  public final @NotNull String modifier;

  PgAccessMethodType(@NotNull String modifier) {
    this.modifier = modifier;
  }

  /**
   * The type by the catalog's letter (i, t); UNKNOWN otherwise.
   */
  public static @NotNull PgAccessMethodType of(char code) {
    return of(String.valueOf(code));
  }

  /**
   * The type by the catalog's letter (i, t) or its name; UNKNOWN otherwise.
   */
  public static @NotNull PgAccessMethodType of(@Nullable String text) {
    if (text == null || text.isEmpty()) return UNKNOWN;
    // Names are tried first, so "unknown" gives UNKNOWN instead of falling through to its letter.
    for (PgAccessMethodType t : values()) {
      if (t.name().equalsIgnoreCase(text)) return t;
    }
    // After that only the first letter counts: any text starting with i or t, such as "tbl", gives
    // INDEX or TABLE.
    switch (Character.toLowerCase(text.charAt(0))) {
      case 'i': return INDEX;
      case 't': return TABLE;
      default: return UNKNOWN;
    }
  }
}
