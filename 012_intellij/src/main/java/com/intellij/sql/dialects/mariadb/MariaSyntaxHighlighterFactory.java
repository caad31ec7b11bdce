package com.intellij.sql.dialects.mariadb;

import com.intellij.sql.dialects.base.SqlSyntaxHighlighterFactory;

/**
 * The colors of MariaDB's tokens.
 */
public class MariaSyntaxHighlighterFactory extends SqlSyntaxHighlighterFactory.Base {
  /**
   * Colors tokens by MariaDB's dialect, not MySQL's.
   */
  public MariaSyntaxHighlighterFactory() {
    super(MariaDialect.INSTANCE);
  }
}
