package com.intellij.sql.dialects.cassandra;

import com.intellij.sql.psi.SqlCommonKeywords;

/**
 * The keywords of CQL: the common ones, its reserved words and its option words.
 */
public interface CassTokens extends SqlCommonKeywords, CassReservedKeywords, CassOptionalKeywords {
}
