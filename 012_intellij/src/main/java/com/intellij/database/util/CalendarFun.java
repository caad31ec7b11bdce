package com.intellij.database.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dates in the SQL form "yyyy-MM-dd HH:mm:ss" (UTC), as the model's serialized form writes them.
 */
public final class CalendarFun {
  /**
   * One immutable, thread-safe formatter, reused for every call. It has no zone, so export
   * converts to UTC first.
   */
  private static final DateTimeFormatter SQL_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  private CalendarFun() {}

  public static @NotNull String export(@NotNull Date date) {
    // Converted in UTC, not the local zone, so the same Date gives the same text on every machine.
    return SQL_DATE_TIME.format(LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC));
  }

  /**
   * Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-ddTHH:mm:ss" (seconds and fractions optional) or "yyyy-MM-dd";
   * null when the text is none of these.
   */
  public static @Nullable Date importSqlDateTime(@NotNull String text) {
    String s = text.trim();
    try {
      // A bare yyyy-MM-dd date has at most ten characters. It is read as midnight UTC.
      if (s.length() <= 10) {
        return Date.from(LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC));
      }
      // Replacing the space lets the ISO parser read both separators. Hours and minutes are still
      // required.
      Instant instant = LocalDateTime.parse(s.replace(' ', 'T')).toInstant(ZoneOffset.UTC);
      return Date.from(instant);
    }
    catch (DateTimeParseException e) {
      // Any unreadable text gives null instead of an exception.
      return null;
    }
  }
}
