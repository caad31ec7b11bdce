package com.intellij.sql.dialects.h2;

import com.intellij.sql.dialects.common.SqlGeneratedParser;

/**
 * The statements of H2: those of the common grammar (H2 reads standard SQL), with its analytic
 * clause and the element types one kind of which stands for another.
 */
public class H2GeneratedParser extends SqlGeneratedParser {
  /**
   * No rules of its own: every statement comes from the inherited grammar.
   */
  protected H2GeneratedParser() {
  }
}
