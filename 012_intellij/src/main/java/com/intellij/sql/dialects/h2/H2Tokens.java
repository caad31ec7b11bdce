package com.intellij.sql.dialects.h2;

import com.intellij.sql.psi.SqlCommonKeywords;

/**
 * The keywords of H2: the common ones, its reserved words.
 */
public interface H2Tokens extends SqlCommonKeywords, H2ReservedKeywords {
}
