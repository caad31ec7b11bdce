package com.intellij.sql.dialects.sybase;

import com.intellij.sql.dialects.common.SqlDdlParsing;

/**
 * The definitions of Sybase ASE (tables, columns, types...): those of the common grammar.
 */
public class AseDdlParsing extends SqlDdlParsing {
  /**
   * Protected, so only subclasses and this package create an instance.
   */
  protected AseDdlParsing() {
  }
}
