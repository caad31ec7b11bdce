package com.intellij.database.remote.jdbc.helpers;

import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.Set;

/**
 * PostgreSQL's driver: the geometric types are compared with the "same as" operator {@code ~=}.
 */
public class PgJdbcHelper extends PgBaseJdbcHelper {
  private static final Set<String> SAME_AS_TYPES = Set.of("point", "box", "polygon", "circle");

  /**
   * Case-insensitive exact match: "POINT" counts, but "point[]" does not.
   */
  public static boolean isCustomOperatorType(@Nullable String typeName) {
    return typeName != null && SAME_AS_TYPES.contains(typeName.toLowerCase(Locale.ENGLISH));
  }
}
