package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

import java.sql.ResultSet;

/**
 * Walks the results of a statement one by one: each is a result set or an update count. A failure of the statement
 * or of a processor is rethrown by the statement that made the producer.
 */
public interface ResultsProducer {
  /**
   * Moves to the next result; false when there is none.
   */
  boolean advance();

  /**
   * Like {@link #advance()}, but a failure ends the results instead of being thrown.
   */
  boolean advanceSafe();

  <T> T processCurrent(@NotNull Processor<T> processor);

  /**
   * Processes the current result, if the producer stands on one, and every result after it.
   */
  <T> void processRemaining(@NotNull Processor<T> processor);

  /**
   * index counts the results from 0 in the order advance reaches them, result sets and counts
   * alike.
   */
  interface Processor<T> {
    T results(@NotNull ResultSet resultSet, int index) throws Exception;

    /**
     * count is never -1, since -1 ends the results.
     */
    T updateCount(int count, int index) throws Exception;
  }
}
