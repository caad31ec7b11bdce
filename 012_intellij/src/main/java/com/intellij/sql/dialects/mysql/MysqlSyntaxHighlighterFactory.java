package com.intellij.sql.dialects.mysql;

import com.intellij.sql.dialects.base.SqlSyntaxHighlighterFactory;

/**
 * The colors of MySQL's tokens.
 */
public class MysqlSyntaxHighlighterFactory extends SqlSyntaxHighlighterFactory.Base {
  /**
   * Colors come from the MySQL dialect instance, so its keyword sets decide which words are
   * highlighted.
   */
  public MysqlSyntaxHighlighterFactory() {
    super(MysqlDialect.INSTANCE);
  }
}
