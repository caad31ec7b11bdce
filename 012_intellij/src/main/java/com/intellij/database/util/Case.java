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
      // Locale.ENGLISH keeps folding stable in locales such as Turkish, where "i" upper-cases to a
      // dotted capital I.
      case UPPER -> identifier.toUpperCase(Locale.ENGLISH);
      case LOWER -> identifier.toLowerCase(Locale.ENGLISH);
      // MIXED and EXACT both keep the letters as written.
      default -> identifier;
    };
  }

  /**
   * The case of the name (in any letter case), or the default for null or an unknown name.
   */
  public static @org.jetbrains.annotations.NotNull Case fromString(@org.jetbrains.annotations.Nullable String name,
                                                                  @org.jetbrains.annotations.NotNull Case defaultValue) {
    for (Case c : values()) {
      // A null name matches nothing, because equalsIgnoreCase is false for null.
      if (c.name().equalsIgnoreCase(name)) return c;
    }
    return defaultValue;
  }

  /**
   * The case the text's letters are written in (upper, lower, or mixed), null when it has no letters.
   */
  public static @org.jetbrains.annotations.Nullable Case forString(@org.jetbrains.annotations.Nullable String text) {
    boolean upper = false;
    boolean lower = false;
    for (int i = 0, len = text == null ? 0 : text.length(); i < len; i++) {
      char c = text.charAt(i);
      upper |= Character.isUpperCase(c);
      lower |= Character.isLowerCase(c);
    }
    // Only letters count: "a1_B" is MIXED and "123" is null. EXACT is never returned.
    return upper && lower ? MIXED : upper ? UPPER : lower ? LOWER : null;
  }
}
