package com.intellij.sql.dialects.postgres;

import com.intellij.sql.psi.SqlCommonKeywords;

/**
 * The keywords of PostgreSQL: the common ones, its reserved and its other key words.
 */
public interface PostgresTokens extends SqlCommonKeywords, PostgresReservedKeywords, PostgresOptionalKeywords {
}
