package com.intellij.sql.psi;

/**
 * Every common token: names, literals, punctuation, operators and keywords.
 */
public interface SqlTokens extends SqlCommonTokens, SqlCommonKeywords {
  /**
   * A token that is quoted text: a string literal ('...') or a quoted name ("...").
   */
  class SqlStringLeafTokenType extends SqlTokenType {
    /**
     * Only the debug name is given; SqlTokenType sets SqlLanguage as the language.
     */
    public SqlStringLeafTokenType(@org.jetbrains.annotations.NonNls @org.jetbrains.annotations.NotNull String debugName) {
      super(debugName);
    }
  }
}
