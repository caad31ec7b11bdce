package com.intellij.sql.dialects.postgres;

import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.Lexer;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;

import org.jetbrains.annotations.NotNull;

/**
 * The lexer of the PostgreSQL family: dollar-quoted text ($$...$$, $tag$...$tag$) is read ahead
 * into its quotes and contents; other names become the dialect's keywords.
 */
public class PostgresLexerBase extends SqlLexer {
  protected PostgresLexerBase(@NotNull TokenClasses tokenClasses, @NotNull FlexLexer flexLexer) {
    super(tokenClasses, flexLexer);
  }

  @Override
  protected void lookAhead(Lexer baseLexer) {
    // Dollar quotation is tried first; only when it does not apply does the common look-ahead run.
    if (!lookAheadCustomQuotation(baseLexer)) {
      super.lookAhead(baseLexer);
    }
  }
}
