/*
 * Postgres lexer: a Pg83Lexer built from the dialect's token classes and a fresh _PostgresLexer.
 */
package com.intellij.sql.dialects.postgres;

import com.intellij.sql.psi.impl.lexer._PostgresLexer;

public class PostgresLexer extends Pg83Lexer {
  public PostgresLexer() {
    super(PostgresDialect.LazyData.ourClasses, new _PostgresLexer());
  }
}
