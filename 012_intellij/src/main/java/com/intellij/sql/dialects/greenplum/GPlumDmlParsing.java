package com.intellij.sql.dialects.greenplum;

import com.intellij.sql.dialects.common.SqlDmlParsing;

/**
 * The queries and data changes of Greenplum: those of the common grammar.
 */
public class GPlumDmlParsing extends SqlDmlParsing {
  /**
   * Protected: the rules are static, so only subclasses and this package create instances.
   */
  protected GPlumDmlParsing() {
  }
}
