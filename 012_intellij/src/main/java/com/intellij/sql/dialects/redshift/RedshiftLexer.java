package com.intellij.sql.dialects.redshift;

import com.intellij.sql.dialects.postgres.PostgresLexer;

/**
 * The lexer of Redshift: PostgreSQL's tokens and keywords (Redshift reads PostgreSQL's SQL).
 */
public class RedshiftLexer extends PostgresLexer {
}
