package com.intellij.sql.dialects.hive;

import com.intellij.sql.psi.SqlTokenType;
import com.intellij.sql.util.SqlTokenRegistry;

/**
 * One place that gathers Hive's reserved and optional keywords, and its own tokens.
 */
public interface HiveTokens extends HiveReservedKeywords, HiveOptionalKeywords {
  /**
   * "_utf-8" before a string literal (its character set), folded into one token by the parser.
   */
  SqlTokenType HIVE_UTF_PREFIX_TOKEN = SqlTokenRegistry.getTokenType("HIVE_UTF_PREFIX_TOKEN");
}
