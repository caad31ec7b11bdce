/*
 * Provides Vertica syntax highlighting by binding the shared SQL highlighter factory to the
 * Vertica dialect.
 */
package com.intellij.sql.dialects.vertica;

import com.intellij.sql.dialects.base.SqlSyntaxHighlighterFactory;

public class VertSyntaxHighlighterFactory extends SqlSyntaxHighlighterFactory.Base {
  public VertSyntaxHighlighterFactory() {
    super(VerticaDialect.INSTANCE);
  }
}
