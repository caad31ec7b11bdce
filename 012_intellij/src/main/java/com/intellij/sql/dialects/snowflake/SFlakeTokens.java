package com.intellij.sql.dialects.snowflake;

import com.intellij.sql.psi.SqlCommonKeywords;

/**
 * The keywords of Snowflake: the common ones, its reserved words and the key words of its statements (the tokens of
 * {@link SFlakeTypes}).
 */
public interface SFlakeTokens extends SqlCommonKeywords, SFlakeReservedKeywords, SFlakeTypes {
}
