package com.intellij.database.dataSource.connection.statements;

/**
 * A results producer its caller closes, which closes the statement behind it.
 */
public interface ClosableResultsProducer extends ResultsProducer, AutoCloseable {
  /**
   * Narrowed to throw nothing checked, so try-with-resources needs no catch.
   */
  @Override
  void close();
}
