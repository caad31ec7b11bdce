package com.intellij.sql.dialects.vertica;

import com.intellij.sql.dialects.common.SqlDmlParsing;

/**
 * The queries and data changes of Vertica: those of the common grammar.
 */
public class VertDmlParsing extends SqlDmlParsing {
  /**
   * Protected, so only subclasses and this package create an instance.
   */
  protected VertDmlParsing() {
  }
}
