package com.intellij.sql.dialects.h2;

import com.intellij.sql.dialects.base.SqlSyntaxHighlighterFactory;

/**
 * The colors of H2's tokens.
 */
public class H2SyntaxHighlighterFactory extends SqlSyntaxHighlighterFactory.Base {
  public H2SyntaxHighlighterFactory() {
    // Uses the shared dialect instance rather than creating a new one.
    super(H2Dialect.INSTANCE);
  }
}
