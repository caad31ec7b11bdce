package com.intellij.sql.dialects.postgres;

import com.intellij.lang.PsiBuilder;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.base.SqlParser;

import org.jetbrains.annotations.NotNull;

/**
 * The parser of the PostgreSQL family: its statements first (the PostgreSQL grammar), then the
 * common ones; a routine's body is counted while it is read ({@link #codeBlockMode}).
 */
public abstract class PostgresParserBase extends SqlParser {
  /**
   * The bodies read in the code block being parsed (one is right, more is an error).
   */
  public int codeBlockMode;

  protected PostgresParserBase(@NotNull SqlLanguageDialectEx dialect) {
    super(dialect);
  }

  @Override
  public boolean parseSqlStatement(PsiBuilder builder, int level) {
    // All statements go through PostgreSQL's dispatch, which falls back to the common grammar
    // itself.
    return PgGeneratedParser.statement(builder, level);
  }
}
