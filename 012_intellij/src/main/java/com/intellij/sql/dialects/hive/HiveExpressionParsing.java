package com.intellij.sql.dialects.hive;

import com.intellij.sql.dialects.common.SqlExpressionParsing;

/**
 * The expressions of HiveQL: those of the common grammar.
 */
public class HiveExpressionParsing extends SqlExpressionParsing {
  protected HiveExpressionParsing() {
  }
}
