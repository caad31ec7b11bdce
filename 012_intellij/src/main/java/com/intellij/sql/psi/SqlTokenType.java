package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A token of SQL text; one instance per name for all dialects (see SqlTokenRegistry).
 */
public class SqlTokenType extends IElementType {
  public SqlTokenType(@NonNls @NotNull String debugName) {
    // Every token belongs to SqlLanguage.INSTANCE, whatever the dialect.
    super(debugName, SqlLanguage.INSTANCE);
  }

  /**
   * Takes the place of a string token whose text is code of another language (a routine body):
   * the language's name is the mark's.
   */
  public static final class SqlInjectionMark extends SqlTokenType {
    /**
     * One mark per language name, so marks compare by identity.
     */
    private static final Map<String, SqlInjectionMark> ourMarks = new ConcurrentHashMap<>();
    private final String myLanguage;

    private SqlInjectionMark(@NotNull String language) {
      // The language goes into the debug name so marks can be told apart in tree dumps.
      super("SQL_INJECTION_MARK(" + language + ")");
      myLanguage = language;
    }

    public static @NotNull SqlInjectionMark get(@NotNull String language) {
      // computeIfAbsent stops concurrent callers from making two marks for one language.
      return ourMarks.computeIfAbsent(language, SqlInjectionMark::new);
    }

    public @NotNull String getLanguageId() {
      return myLanguage;
    }
  }
}
