package com.intellij.sql.dialects.sybase;

import com.intellij.sql.psi.SqlCommonKeywords;

/**
 * The keywords of Sybase ASE: the common ones, its reserved and its other key words.
 */
public interface SybaseTokens extends SqlCommonKeywords, SybaseReservedKeywords, SybaseOptionalKeywords {
}
