package com.intellij.sql.psi;

import com.intellij.lang.Language;

/**
 * The SQL language: the base of every DBMS's SQL dialect, and the language of a file whose dialect
 * is not chosen.
 */
public final class SqlLanguage extends Language {
  /**
   * The only instance, since the constructor is private; compare languages by identity.
   */
  public static final SqlLanguage INSTANCE = new SqlLanguage();

  private SqlLanguage() {
    super("SQL");
  }

  @Override
  public String getDisplayName() {
    return "SQL";
  }
}
