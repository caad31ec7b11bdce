package com.intellij.sql.dialects.generic;

import com.intellij.sql.dialects.base.SqlSyntaxHighlighterFactory;

/**
 * The colors of the generic dialect's tokens.
 */
public class GenericSyntaxHighlighterFactory extends SqlSyntaxHighlighterFactory.Base {
  public GenericSyntaxHighlighterFactory() {
    // Colors follow the generic dialect's tokens and keywords.
    super(GenericSqlDialect.INSTANCE);
  }
}
