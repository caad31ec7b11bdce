package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the results of a statement into a value.
 */
public interface ResultsProcessor<T> {
  /**
   * Anything thrown here reaches the caller of the statement as an SQLException.
   */
  T process(@NotNull ResultsProducer producer) throws Exception;
}
