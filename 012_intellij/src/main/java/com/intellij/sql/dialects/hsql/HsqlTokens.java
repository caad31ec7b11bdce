package com.intellij.sql.dialects.hsql;

import com.intellij.sql.psi.SqlCommonKeywords;

/**
 * The keywords of HSQLDB: the common ones, the standard reserved words.
 */
public interface HsqlTokens extends SqlCommonKeywords, HsqlReservedKeywords {
}
