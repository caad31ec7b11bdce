package com.intellij.sql.dialects.mssql;

import com.intellij.sql.psi.SqlCommonKeywords;

/**
 * The keywords of SQL Server: the common ones, its reserved and its other key words.
 */
public interface MssqlTokens extends SqlCommonKeywords, MssqlReservedKeywords, MssqlOptionalKeywords {
}
