package com.intellij.sql.dialects.hsql;

import com.intellij.sql.dialects.base.SqlSyntaxHighlighterFactory;

/**
 * The colors of Hsql's tokens.
 */
public class HsqlSyntaxHighlighterFactory extends SqlSyntaxHighlighterFactory.Base {
  /**
   * Colors tokens by the HSQLDB dialect's keywords and reserved words.
   */
  public HsqlSyntaxHighlighterFactory() {
    super(HsqlDialect.INSTANCE);
  }
}
