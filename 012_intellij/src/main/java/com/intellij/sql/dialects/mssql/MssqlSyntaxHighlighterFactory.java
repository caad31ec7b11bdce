package com.intellij.sql.dialects.mssql;

import com.intellij.sql.dialects.base.SqlSyntaxHighlighterFactory;

/**
 * The colors of SQL Server's tokens.
 */
public class MssqlSyntaxHighlighterFactory extends SqlSyntaxHighlighterFactory.Base {
  public MssqlSyntaxHighlighterFactory() {
    // Bound to the single SQL Server dialect instance.
    super(MssqlDialect.INSTANCE);
  }
}
