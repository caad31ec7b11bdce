package com.intellij.sql.psi;

/**
 * Every common token: names, literals, punctuation, operators and keywords.
 */
public interface SqlTokens extends SqlCommonTokens, SqlCommonKeywords {
}
