package com.intellij.database.dataSource.connection.statements;

/**
 * How a statement is run: as a query (one result set), an update (one update count), or generically (any number of
 * result sets and update counts).
 */
public enum StandardExecutionMode {
  /**
   * Outside GENERIC, advance never asks the driver for more results.
   */
  QUERY, UPDATE, GENERIC
}
