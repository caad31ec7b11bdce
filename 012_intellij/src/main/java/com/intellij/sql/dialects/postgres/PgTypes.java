package com.intellij.sql.dialects.postgres;

/**
 * Every type of the PostgreSQL dialect in one place: its element types and its keyword tokens.
 */
public interface PgTypes extends PostgresElementTypes.All, PostgresTokens {
}
