package com.intellij.database.remote.jdbc.helpers;

import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.Set;

/**
 * The drivers of PostgreSQL and the DBMSs built on it: zoned types named timestamptz and timetz; some types have no
 * equality operator.
 */
public class PgBaseJdbcHelper extends JdbcHelper {
  /**
   * Lowercase names, matched only after canCompare has normalised the type name.
   */
  private static final Set<String> NOT_COMPARABLE = Set.of("json", "xml", "path", "line");

  /**
   * Whether values of the type can be compared in a WHERE clause (arrays by their element type).
   */
  public static boolean canCompare(@Nullable String typeName) {
    // Array types appear as "_json" or "json[]", and both forms are stripped, so "_XML" is matched
    // as "xml".
    String name = StringUtil.trimStart(StringUtil.notNullize(typeName).toLowerCase(Locale.ENGLISH), "_");
    name = StringUtil.trimEnd(name, "[]");
    return !NOT_COMPARABLE.contains(name);
  }

  @Override
  public boolean isZonedTimestampColumn(@Nullable String typeName, int type) {
    // The short name is checked first; the base class covers the spelled-out "with time zone"
    // names.
    return "timestamptz".equalsIgnoreCase(typeName) || super.isZonedTimestampColumn(typeName, type);
  }

  @Override
  public boolean isZonedTimeColumn(@Nullable String typeName) {
    return "timetz".equalsIgnoreCase(typeName) || super.isZonedTimeColumn(typeName);
  }
}
