package com.intellij.sql.dialects.h2;

import com.intellij.sql.dialects.common.SqlDdlParsing;

/**
 * The definitions of H2 (tables, columns, types...): those of the common grammar.
 */
public class H2DdlParsing extends SqlDdlParsing {
  /**
   * No rules of its own: every definition comes from the inherited grammar.
   */
  protected H2DdlParsing() {
  }
}
