package com.intellij.database.dataSource.connection.statements;

import org.jetbrains.annotations.NotNull;

import java.sql.SQLException;

/**
 * Runs a statement and throws its failure.
 */
public class NoisySmartStatement<S> {
  private final SmartStatement<S> myKind;

  NoisySmartStatement(@NotNull SmartStatement<S> kind) {
    myKind = kind;
  }

  public <T> T execute(@NotNull S statement, @NotNull ResultsProcessor<T> processor) throws SQLException {
    return execute(statement, StandardExecutionMode.GENERIC, processor);
  }

  /**
   * The producer is closed whether the processor returns or throws, so the audit always hears the
   * end.
   */
  public <T> T execute(@NotNull S statement, @NotNull StandardExecutionMode mode, @NotNull ResultsProcessor<T> processor)
    throws SQLException {
    try (ClosableResultsProducer producer = execute(statement, mode)) {
      try {
        return processor.process(producer);
      }
      catch (Exception e) {
        // Checked and unchecked processor errors alike leave as SQLException; a Failure gives up
        // its cause.
        throw SmartStatements.asSqlException(e);
      }
    }
  }

  /**
   * The caller owns the producer and must close it.
   */
  @NotNull
  public ClosableResultsProducer execute(@NotNull S statement, @NotNull StandardExecutionMode mode) throws SQLException {
    return myKind.start(statement, mode);
  }
}
