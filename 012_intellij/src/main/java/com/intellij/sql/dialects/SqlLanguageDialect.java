package com.intellij.sql.dialects;

import com.intellij.database.DbmsExtension;
import com.intellij.lang.Language;

import org.jetbrains.annotations.NotNull;

/**
 * The SQL language of a DBMS; each is registered for its DBMS on {@code com.intellij.sql.dialect}.
 */
public abstract class SqlLanguageDialect extends Language {
  public static final DbmsExtension<SqlLanguageDialect> EP = new DbmsExtension<>("com.intellij.sql.dialect");

  protected SqlLanguageDialect(@NotNull String id) {
    super(id);
  }
}
