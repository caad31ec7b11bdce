package com.intellij.sql.dialects.generic;

import com.intellij.sql.psi.SqlCommonKeywords;

/**
 * The keywords of the generic dialect: every common keyword, the SQL-92 ones reserved.
 */
public interface GenericTokens extends SqlCommonKeywords, GenericReservedKeywords {
}
