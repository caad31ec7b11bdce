package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

/**
 * A value bound to a statement parameter in a set form rather than by its Java class.
 */
public abstract class JdbcInjection implements Serializable {
  /**
   * Bound as an SQL DATE.
   */
  public static class DateInjection extends JdbcInjection {
    /**
     * Bound as java.sql.Date, so the day is what counts, not a time.
     */
    public final @NotNull java.sql.Date date;

    public DateInjection(@NotNull java.sql.Date date) {
      this.date = date;
    }
  }
}
