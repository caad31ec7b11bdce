package com.intellij.database.remote.jdbc.helpers;

import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What differs between the DBMSs' drivers in how values are compared, escaped and read; one per DBMS, registered on
 * {@code com.intellij.database.jdbcHelper}. This base serves the DBMSs without one of their own.
 */
public class JdbcHelper {
  /**
   * The escape character of LIKE patterns (the given SQL's {@code ESCAPE '#'}).
   */
  public static final char ESCAPE_CHAR = '#';

  /**
   * One or more dot-separated runs of digits, for example "12.2.0" in "Driver 12.2.0 build 7".
   */
  private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

  /**
   * Whether strings are compared with LIKE (their patterns escaped) rather than with "=".
   */
  public boolean supportsLike() {
    return true;
  }

  /**
   * Whether LIKE takes an ESCAPE clause.
   */
  public boolean supportsEscape() {
    return true;
  }

  /**
   * Whether a statement's result is limited by the driver's maximum row count.
   */
  public boolean supportsLimitMaxRows() {
    return true;
  }

  /**
   * The value as a LIKE pattern matching it literally (the escape character, "%" and "_" escaped), when asked and the
   * value is a string; else the value itself.
   */
  public Object escapeSql(Object value, boolean needsEscaping) {
    if (!needsEscaping || !(value instanceof String)) return value;
    String s = (String)value;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // The escape character itself is escaped too, so "a#b_" becomes "a##b#_".
      if (c == ESCAPE_CHAR || c == '%' || c == '_') sb.append(ESCAPE_CHAR);
      sb.append(c);
    }
    return sb.toString();
  }

  public boolean isZonedTimestampColumn(@Nullable String typeName, int type) {
    return type == Types.TIMESTAMP_WITH_TIMEZONE || isZoned(typeName, "timestamp");
  }

  public boolean isZonedTimeColumn(@Nullable String typeName) {
    // A "timestamp with time zone" name also starts with "time", so it is excluded here.
    return isZoned(typeName, "time") && !isZoned(typeName, "timestamp");
  }

  private static boolean isZoned(@Nullable String typeName, @NotNull String prefix) {
    // The English locale keeps lowercasing independent of the default locale, for example the
    // Turkish dotless i.
    String name = StringUtil.notNullize(typeName).toLowerCase(Locale.ENGLISH);
    // "without time zone" also contains "time zone", hence the second check.
    return name.startsWith(prefix) && name.contains("time zone") && !name.contains("without time zone");
  }

  /**
   * The version number in a version string the driver reports (its first dotted number), else the string itself.
   */
  public @Nullable String parseVersion(@Nullable String version) {
    if (version == null) return null;
    Matcher m = VERSION.matcher(version);
    // A string without digits comes back unchanged.
    return m.find() ? m.group() : version;
  }
}
