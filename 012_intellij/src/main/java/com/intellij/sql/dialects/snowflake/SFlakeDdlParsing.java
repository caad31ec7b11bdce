package com.intellij.sql.dialects.snowflake;

import com.intellij.sql.dialects.common.SqlDdlParsing;

/**
 * The definitions of Snowflake (tables, columns, types...): those of the common grammar.
 */
public class SFlakeDdlParsing extends SqlDdlParsing {
  /**
   * Protected, so only subclasses and this package create an instance.
   */
  protected SFlakeDdlParsing() {
  }
}
