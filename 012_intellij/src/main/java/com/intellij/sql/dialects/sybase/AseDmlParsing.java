package com.intellij.sql.dialects.sybase;

import com.intellij.sql.dialects.common.SqlDmlParsing;

/**
 * The queries and data changes of Sybase ASE: those of the common grammar.
 */
public class AseDmlParsing extends SqlDmlParsing {
  /**
   * Protected, so only subclasses and this package create an instance.
   */
  protected AseDmlParsing() {
  }
}
