package com.intellij.sql.dataFlow;

import com.intellij.sql.dialects.SqlLanguageDialectEx;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells which names a dialect accepts as error (exception) specifications, such as the condition
 * names of RAISE or of exception handlers. The default knows the dialect's exception names only.
 */
public class SqlErrorSpecHelper {
  public static final SqlErrorSpecHelper DEFAULT_INSTANCE = new SqlErrorSpecHelper();

  protected SqlErrorSpecHelper() {
  }

  public boolean isKnownErrorName(@NotNull SqlLanguageDialectEx dialect, @Nullable String name) {
    // Matches only when the dialect's set holds the name in lower case; Locale.ENGLISH keeps the
    // lower-casing independent of the default locale. A null name is never known.
    return name != null && dialect.getExceptionNames().contains(name.toLowerCase(Locale.ENGLISH));
  }
}
