package com.intellij.database.util;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * How a database stores the letters of an identifier: folded to upper or lower case, kept as written but matched
 * without regard to case (mixed), or kept and matched exactly.
 */
public enum Case {
  UPPER, LOWER, MIXED, EXACT;

  /**
   * The identifier as the database stores it.
   */
  public @NotNull String apply(@NotNull String identifier) {
    return switch (this) {
      case UPPER -> identifier.toUpperCase(Locale.ENGLISH);
      case LOWER -> identifier.toLowerCase(Locale.ENGLISH);
      default -> identifier;
    };
  }
}
