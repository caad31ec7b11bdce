package com.intellij.sql.dialects.postgres;

/**
 * The parser of PostgreSQL (and of its procedural code, PL/pgSQL, when made for it).
 */
public class PostgresParser extends Pg83Parser {
  public PostgresParser() {
    // Parses plain SQL, not PL/pgSQL.
    this(false);
  }

  public PostgresParser(boolean plSql) {
    super(PostgresDialect.INSTANCE, plSql);
  }
}
