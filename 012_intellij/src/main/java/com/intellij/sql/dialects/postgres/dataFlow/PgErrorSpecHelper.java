package com.intellij.sql.dialects.postgres.dataFlow;

import com.intellij.sql.dataFlow.SqlErrorSpecHelper;
import com.intellij.sql.dialects.SqlLanguageDialectEx;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PostgreSQL's error specifications: a condition name (the dialect's exception names, OTHERS) or
 * an SQLSTATE code of five digits and capital letters.
 */
public class PgErrorSpecHelper extends SqlErrorSpecHelper {
  public static final PgErrorSpecHelper INSTANCE = new PgErrorSpecHelper();

  private PgErrorSpecHelper() {
  }

  @Override
  public boolean isKnownErrorName(@NotNull SqlLanguageDialectEx dialect, @Nullable String name) {
    // Checks run from cheapest to costliest; OTHERS matches in any case.
    if (name == null) return false;
    if ("OTHERS".equalsIgnoreCase(name)) return true;
    // Example: "22012" and "P0001" match as codes; lower-case "p0001" fails here and is then
    // checked against the names.
    if (name.length() == 5 && name.chars().allMatch(c -> Character.isDigit(c) || c >= 'A' && c <= 'Z')) return true;
    // Dialect exception names are compared in lower case.
    return super.isKnownErrorName(dialect, name) || dialect.getExceptionNames().contains(name.toLowerCase(Locale.ENGLISH));
  }
}
