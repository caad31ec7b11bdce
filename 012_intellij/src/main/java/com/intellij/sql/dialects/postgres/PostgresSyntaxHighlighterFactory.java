package com.intellij.sql.dialects.postgres;

import com.intellij.sql.dialects.base.SqlSyntaxHighlighterFactory;

/**
 * The colors of PostgreSQL's tokens.
 */
public class PostgresSyntaxHighlighterFactory extends SqlSyntaxHighlighterFactory.Base {
  public PostgresSyntaxHighlighterFactory() {
    super(PostgresDialect.INSTANCE);
  }
}
